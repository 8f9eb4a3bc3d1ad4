package com.telravel.loadsofwords.gamestate;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.telravel.loadsofwords.CreditsActivity;
import com.telravel.loadsofwords.CrosswordActivity;
import com.telravel.loadsofwords.HelpActivity;
import com.telravel.loadsofwords.MainMenuActivity;
import com.telravel.loadsofwords.R;
import com.telravel.loadsofwords.SettingsActivity;
import com.telravel.loadsofwords.db.Prefs;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Manages the playing of all audio samples and music. Makes sure the samples are loaded only once,
 * in onResume(). There will be moments when the SoundPool isn't initialized yet, as it takes a bit
 * of time, and attempts to play a sound in that window will do nothing.
 * */
public class GameAudio {

    /* Volume for sound effects and music */
    private static final float MUSIC_VOLUME = 0.25f;
    private static final float SOUND_VOLUME = 0.25f;

    /* Sample IDs */
    public static final int SOUND_CROSSWORD_SOLVED = 0;
    public static final int SOUND_HINT = 1;
    public static final int SOUND_ITEM_SOLVED = 2;
    public static final int SOUND_ITEM_SOLVED_INCORRECT = 3;
    public static final int SOUND_CHANGE = 4;
    public static final int SOUND_BUTTON = 5;
    public static final int SOUND_TOGGLE = 6;

    /* Sample resources */
    private static final int[] SAMPLES = new int[]{
        R.raw.sound_crossword_solved, //SOUND_CROSSWORD_SOLVED
        R.raw.sound_hint, //SOUND_HINT
        R.raw.sound_item_solved, //SOUND_ITEM_SOLVED
        R.raw.sound_item_solved_incorrect, //SOUND_ITEM_SOLVED_INCORRECT
        R.raw.sound_change, //SOUND_CHANGE
        R.raw.sound_button, //SOUND_BUTTON
        R.raw.sound_toggle, //SOUND_TOGGLE
    };

    /* Music resources, picked in random order */
    private static final int[] MUSIC = new int[]{
        R.raw.music_2,
        R.raw.music_3,
        R.raw.music_4,
        R.raw.music_5
    };

    /* Premium music track */
    private static final int MUSIC_PREMIUM  = R.raw.music_1;

    /* Sample IDs, to be loaded in SoundPool */
    private static int[] sampleIds = new int[SAMPLES.length];

    /* Making sure multiple instances of the music aren't being played */
    private static MediaPlayer musicPlayer;

    /* Making sure multiple instances of the sample pool aren't being played */
    private static SoundPool soundPool;

    /* Music resources that still have to be played */
    private static ArrayList<Integer> musicsLeftToPlay = new ArrayList<Integer>();

    /* Keeping track of samples loaded */
    private static int soundPoolLoadedSampleCount = 0;

    /* State variables */
    private static boolean samplesLoaded = false;
    public static boolean isPremiumTrackAdded = false;

    /**
     * Initialize when app is resumed.
     */
    public static void onResumeActivity(Activity activity) {
        initializeSounds(activity.getBaseContext());

        Prefs prefs = new Prefs(activity.getBaseContext());

        // Music starts only for these five activities, matched by exact class name, so a subclass
        // would not match. Other activities resume without music.
        if (prefs.isMusicOn() && (activity.getClass().getName().equals(HelpActivity.class.getName()) ||
                activity.getClass().getName().equals(SettingsActivity.class.getName()) ||
                activity.getClass().getName().equals(CrosswordActivity.class.getName()) ||
                activity.getClass().getName().equals(MainMenuActivity.class.getName()) ||
                activity.getClass().getName().equals(CreditsActivity.class.getName())))
            startMusic(activity.getBaseContext());
    }

    /**
     * Release when app is paused.
     */
    public static void onPauseActivity(Activity activity) {
        // Pausing releases the player. The next resume starts a fresh track from the playlist, not
        // the paused one.
        stopMusic();
    }

    /**
     * Adds the premium track to the music playlist (only once).
     */
    public static void addPremiumMusicTrack() {
        // The flag keeps the premium track from being added twice to the current round. Once it is
        // set, every refill adds the track again.
        if (!isPremiumTrackAdded) {
            isPremiumTrackAdded = true;
            musicsLeftToPlay.add(MUSIC_PREMIUM);
        }
    }

    private static int getNextMusicResource() {
        // Tracks are drawn without replacement. The list is refilled only once it is empty, so
        // each track plays once per round before any repeats. With the premium track added, a
        // round holds 5 tracks.
        if (musicsLeftToPlay.size() == 0) {
            for (int m : MUSIC) {
                musicsLeftToPlay.add(m);
            }

            if (isPremiumTrackAdded) {
                musicsLeftToPlay.add(MUSIC_PREMIUM);
            }
        }

        // Math.random() is in [0,1), so the index falls in 0..size-1. For example, size 4 and 0.9
        // give index 3.
        int resIndex = (int) (Math.random() * musicsLeftToPlay.size());
        int res = musicsLeftToPlay.get(resIndex);
        // resIndex is an int, so this removes by position, not by value.
        musicsLeftToPlay.remove(resIndex);

        return res;
    }

    public static void startMusic(Context context) {
        /* Start background music */
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            AssetFileDescriptor assetDescriptor = context.getResources().openRawResourceFd(getNextMusicResource());
            try {
                musicPlayer.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getDeclaredLength());
            } catch (IllegalArgumentException iae) {
                Log.d(GameAudio.class.getName(), "startMusic: " + iae.getMessage());
            } catch (IllegalStateException ise) {
                Log.d(GameAudio.class.getName(), "startMusic: " + ise.getMessage());
            } catch (IOException ioe) {
                Log.d(GameAudio.class.getName(), "startMusic: " + ioe.getMessage());
            } finally {
                try {
                    assetDescriptor.close();
                } catch (IOException ioe) {
                    Log.d(GameAudio.class.getName(), "startMusic: " + ioe.getMessage());
                }
            }

            musicPlayer.setVolume(MUSIC_VOLUME, MUSIC_VOLUME);
        }

        try {
            musicPlayer.prepare();

            // On completion the finished player is released and a new one is built with the next
            // track. This is how the playlist advances.
            musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopMusic();
                    startMusic(context);
                }
            });

            musicPlayer.start();
        } catch (IllegalStateException ise) {
            Log.d(GameAudio.class.getName(), "startMusic: " + ise.getMessage());
        } catch (IOException ioe) {
            Log.d(GameAudio.class.getName(), "startMusic: " + ioe.getMessage());
        }
    }

    public static void stopMusic() {
        /* Stop background music */
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();

            musicPlayer = null;
        }
    }

    public static boolean isMusicPlaying() {
        return musicPlayer != null && musicPlayer.isPlaying();
    }

    /**
     * Initializes the sound pool (from scratch) and loads the audio samples.
     */
    public static void initializeSounds(Context context) {
        Prefs prefs = new Prefs(context);

        // With sound off no pool is created, so playSound does nothing.
        if (prefs.isSoundOn()) {
            if (soundPool == null) {
                // Up to 16 streams play at once. The last argument is the sample-rate conversion
                // quality, 0 being the default.
                soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Every load callback is counted, whatever its status. Playback is enabled
                        // only after SAMPLES.length callbacks have arrived.
                        soundPoolLoadedSampleCount++;
                        if (soundPoolLoadedSampleCount == SAMPLES.length) {
                            samplesLoaded = true;
                        }
                    }
                });

                for (int i = 0; i < SAMPLES.length; i++) {
                    // Index i of sampleIds lines up with the SOUND_* constants, so SAMPLES must
                    // stay in the same order as those constants.
                    sampleIds[i] = soundPool.load(context, SAMPLES[i], 1);
                }
            }
        }
    }

    /**
     * Play the audio sample (from the selected SOUND constant).
     */
    public static void playSound(int sound) {
        // Until all samples have loaded, a play request is dropped without a sound. The sound
        // argument must be 0..6, or the array lookup throws.
        if (soundPool != null && samplesLoaded)
            soundPool.play(sampleIds[sound], SOUND_VOLUME, SOUND_VOLUME, 1, 0, 1f);
    }

    /**
     * Releases the sound pool, which frees up memory.
     */
    public static void releaseSounds() {
        if (soundPool != null) {
            // Nulling the pool lets the next initializeSounds build and load a new one.
            soundPool.release();
            soundPool = null;
        }
    }
}
