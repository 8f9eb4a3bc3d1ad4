/*
 * Runs the crossword screen, keeping an EditText, the question, score, multiplier and tip views in
 * step with the static game state held in GameInput, GameScore and GameState. Text typed into the
 * EditText is copied letter by letter into the tiles of the selected item under a lock on
 * GameInput.class. GameInput calls back into onItemChanged, onScoreChanged, onMultiplierChanged
 * and onCrosswordSolved through the static GameInput.activity reference set in onCreate. Each
 * onPause submits the score when signed in and saves progress, to a Play Games snapshot or else to
 * preferences. generateNextCrossword closes this screen and starts the splash screen with the
 * settings for a new puzzle.
 */
package com.telravel.loadsofwords;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.telravel.loadsofwords.BaseGameUtils.BaseGameActivity;
import com.telravel.loadsofwords.db.Prefs;
import com.telravel.loadsofwords.gamestate.GameAudio;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.gamestate.GameScore;
import com.telravel.loadsofwords.gamestate.GameState;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Tip;
import com.telravel.loadsofwords.themes.ATheme;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crossword activity class
 * Allows to interact with crossword
 */
public class CrosswordActivity extends BaseGameActivity {
    // OpenGL view
    private CrosswordGLSurfaceView glView;
    // TextView for selected crossword item question
    private TextView currentQuestion;
    // Valid input characters
    private static String allowedChars = "";
    // EditText field for capturing keyboard events
    public EditText inputText;
    // ImageView buttons
    private ImageView btnPrevious, btnNext, btnHint;
    // Flag that is true if input is currently being initialized.
    public boolean isInputInitialization;
    // Flag that is true if user changed tile text and that needs to be processed in UI thread
    private boolean isTileTextChangeUnhandled;

    // TextView for current score multiplier
    private TextView multiplier;
    // TextView for current total score
    private TextView totalScore;
    // current tip
    private Tip currentTip;
    // TextView for tip type
    private TextView tipPrefix;
    // TextView for tip
    private TextView tipContent;

    // Input method manager for showing and hiding the soft keyboard
    public InputMethodManager inputManager;

    // Ads
    private AdRequest adRequest;
    /**
     * Set once loadAd has been called, so adsCheck, which runs on every resume, sends at most one
     * ad request per activity instance.
     */
    private boolean isAdRequestSent;
    private AdView ad;

    // Constants
    public static final String INTENT_EXTRA_RESUME_CROSSWORD = "intent_extra_resume_crossword";

    // Background color for crossword rendering
    public static int rendererBackgroundColorR = 255;
    public static int rendererBackgroundColorG = 255;
    public static int rendererBackgroundColorB = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedClients(13);

        super.onCreate(savedInstanceState);

        // we do not want automatic login 1-st time
        mHelper.setMaxAutoSignInAttempts(0);

        // Reloaded on every create; both text watchers test single characters against it with
        // contains, but only onTextChanged upper-cases its input before the check.
        allowedChars = getString(R.string.allowed_chars);
        currentTip = null;
        isAdRequestSent = false;
        // Set activity reference for updating game data
        GameInput.activity = this;
        setContentView(R.layout.activity_crossword);

        Prefs prefs = new Prefs(getBaseContext());

        String selectedTheme = prefs.getTheme();
        // In random mode the saved theme is ignored and one entry of crossword_theme_values is
        // picked uniformly: with four entries nextInt(4) yields an index from 0 to 3.
        if (prefs.isRandom()) {
            Random rnd = new Random();
            String[] themeValues = getResources().getStringArray(R.array.crossword_theme_values);
            selectedTheme = themeValues[rnd.nextInt(themeValues.length)];
        }

        // Load theme and apply to activity
        ATheme theme = ATheme.getTheme(selectedTheme);
        theme.applyTheme(this);

        // Listen for when input focus changes
        inputText = (EditText) findViewById(R.id.etKeyboard);
        // Losing focus deselects the item by passing null to GameInput.setCurrentItem; onPause
        // clears focus before doing the same.
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // reset active item
                if (!v.hasFocus())
                    GameInput.setCurrentItem(null, null);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The lock on GameInput.class is the same monitor held by afterTextChanged and
                // onItemChanged, because currentItem, currentTile and currentIndex are static
                // fields shared with other code.
                synchronized (GameInput.class) {
                    // Set current tile to tile at same index position
                    if (GameInput.currentItem != null && !isInputInitialization) {
                        // Update tiles
                        String modifiedString = s.toString().toUpperCase(Locale.ENGLISH);
                        boolean tileTextChanged = false;
                        // Only the replaced range from start to start + count is copied, and text
                        // index i maps to tile i. Typing one character at position 2 gives start 2
                        // and count 1, so only tiles[2] changes. Solved tiles keep their letter,
                        // and characters outside allowedChars become a blank.
                        for (int i = start; i < start + count && i < GameInput.currentItem.tiles.length; i++) {
                            if (!GameInput.currentItem.tiles[i].isSolved()) {
                                char oldChar = GameInput.currentItem.tiles[i].letter;
                                // Upper-casing uses Locale.ENGLISH so the result does not depend
                                // on the device locale, which matters for letters such as the
                                // Turkish dotted i.
                                if (allowedChars.contains(""+modifiedString.charAt(i)))
                                    GameInput.currentItem.tiles[i].letter = modifiedString.charAt(i);
                                else
                                    GameInput.currentItem.tiles[i].letter = ' ';
                                if (oldChar != GameInput.currentItem.tiles[i].letter)
                                    tileTextChanged = true;
                            }
                        }
                        // The flag is raised only when a letter really differs, so retyping the
                        // same letter does not lead to onTileTextChange in afterTextChanged.
                        if (tileTextChanged) {
                            isTileTextChangeUnhandled = true;
                        }

                        // Update current index/tile
                        int index = Math.min(start + count, GameInput.currentItem.tiles.length - 1);
                        // The cursor moves to the tile after the last one edited, capped at the
                        // last tile: with five tiles and a letter typed at index 4, start + count
                        // is 5 and the index clamps to 4.
                        GameInput.currentTile = GameInput.currentItem.tiles[index];
                        GameInput.currentIndex = index;
                        GameInput.onCurrentTileChange(GameInput.currentTile);
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // When isInputInitialization is set, this pass only clears it. Text set from code,
                // by onItemChanged or by the filter below, is therefore neither filtered again nor
                // allowed to clear tiles. onTextChanged likewise skips tile updates while the flag
                // is set.
                synchronized (GameInput.class) {
                    // Filter characters that are not allowed
                    if (GameInput.currentItem != null) {
                        // Do not call filter function by initialization
                        // to prevent recursion
                        if (isInputInitialization)
                            isInputInitialization = false;
                        else {
                            // Filter text
                            String filtered = "";
                            // Builds a copy in which each disallowed character becomes a space,
                            // bounded by the item's tile count.
                            for (int i = 0; i < s.length() && i < GameInput.currentItem.tiles.length - 1; i++) {
                                if (allowedChars.contains(""+s.charAt(i)))
                                    filtered += s.charAt(i);
                                else
                                    filtered += " ";
                            }

                            // The filtered text is written back only when it differs. The flag is
                            // set first so the nested afterTextChanged from setText takes the
                            // initialization branch instead of looping, and the cursor moves to
                            // the end.
                            if (!filtered.equals(s.toString())) {
                                isInputInitialization = true;
                                inputText.setText(filtered);
                                inputText.setSelection(filtered.length());
                            }

                            // Handle input change in UI thread
                            if (isTileTextChangeUnhandled) {
                                // Tile changes recorded by onTextChanged are reported here, after
                                // the Editable has settled; the flag is cleared first so each edit
                                // is reported once.
                                isTileTextChangeUnhandled = false;
                                GameInput.onTileTextChange();
                            }

                            // Erase all following tiles
                            if (s != null && GameInput.currentItem != null && s.length() != GameInput.currentItem.tiles.length) {
                                // A text length that differs from the tile count, such as 3
                                // characters for a 5-tile item after a deletion, triggers
                                // clearFollowingTiles; text of full length leaves the tiles alone.
                                GameInput.clearFollowingTiles();
                            }
                        }
                    }
                }
            }
        });

        // Kept for onItemChanged, which shows the soft keyboard when an item is selected and hides
        // it when none is.
        inputManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        glView =  (CrosswordGLSurfaceView) findViewById(R.id.crosswordGLSurfaceView);

        // Buttons
        btnPrevious = (ImageView) findViewById(R.id.ibPreviousItem);
        btnNext = (ImageView) findViewById(R.id.ibNextItem);
        btnHint = (ImageView) findViewById(R.id.ibHint);
        // Text views
        currentQuestion = (TextView) findViewById(R.id.textItemQuestion);
        multiplier = (TextView) findViewById(R.id.textMultiplierValue);
        totalScore = (TextView) findViewById(R.id.textScoreValue);
        tipPrefix = (TextView) findViewById(R.id.textTipPrefix);
        tipContent = (TextView) findViewById(R.id.textTip);

        // The starting values come from the static GameScore, so they carry over from earlier
        // screens; later changes arrive through onScoreChanged and onMultiplierChanged.
        multiplier.setText("x"+GameScore.multiplier);
        totalScore.setText(""+GameScore.totalScore);

        // Set button listeners
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons share the press animation and a sound, then hand the action to
                // GameInput.
                MainMenuActivity.animateButton(v);
                GameAudio.playSound(GameAudio.SOUND_CHANGE);
                GameInput.setPreviousCurrentItem();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.animateButton(v);
                GameAudio.playSound(GameAudio.SOUND_CHANGE);
                GameInput.setNextCurrentItem();
            }
        });
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.animateButton(v);
                GameAudio.playSound(GameAudio.SOUND_HINT);
                GameInput.tip();
            }
        });

        // The screen starts with no item selected, the same state onPause leaves behind.
        GameInput.setCurrentItem(null, null);

        // A crossword already finished when the screen is created again gets its controls hidden
        // straight away.
        if (GameState.getCrossword() != null && GameState.getCrossword().isFinished) {
            // Show that crossword is completed
            onCrosswordSolved();
        }

        // This only builds the view reference and the request; loading waits for adsCheck in
        // onResume, which runs after onCreate, so ad is set before onResume, onPause and onDestroy
        // use it.
        initializeAds();
    }

    /**
     * Runs on every resume, so a changed ads preference takes effect on return. GONE hides the
     * view without keeping layout space. The request flag is never reset, so re-enabling ads later
     * does not load again.
     */
    private void adsCheck(Prefs prefs) {
        boolean areAdsOn = prefs.areAdsEnabled();

        if (areAdsOn) {
            ad.setEnabled(true);
            ad.setVisibility(View.VISIBLE);
            if (!isAdRequestSent) {
                ad.loadAd(adRequest);
                isAdRequestSent = true;
            }
        } else {
            ad.setEnabled(false);
            ad.setVisibility(View.GONE);
        }
    }

    /**
     * The built request is reused by adsCheck for the single loadAd call.
     */
    private void initializeAds() {
        ad = (AdView) findViewById(R.id.adCrossword);

        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("A16C0D87881D06407357F46840CD3562")
                .build();
    }

    /**
     * One hide animation is loaded and started on all six views: the question, the three bars and
     * the two line images.
     */
    public void onCrosswordSolved() {
        // the crossword is solved, hide the game controls
        Animation hide = AnimationUtils.loadAnimation(GameInput.activity.getBaseContext(), R.anim.hide);

        // Clearing first stops any running animation, such as a text update, so the hide animation
        // starts from the beginning.
        findViewById(R.id.textItemQuestion).clearAnimation();
        findViewById(R.id.textItemQuestion).startAnimation(hide);

        findViewById(R.id.itemBar).clearAnimation();
        findViewById(R.id.itemBar).startAnimation(hide);

        findViewById(R.id.scoreBar).clearAnimation();
        findViewById(R.id.scoreBar).startAnimation(hide);

        findViewById(R.id.tipsBar).clearAnimation();
        findViewById(R.id.tipsBar).startAnimation(hide);

        findViewById(R.id.imgCrosswordLine1).clearAnimation();
        findViewById(R.id.imgCrosswordLine1).startAnimation(hide);

        findViewById(R.id.imgCrosswordLine2).clearAnimation();
        findViewById(R.id.imgCrosswordLine2).startAnimation(hide);

    }

    /**
     * Called when the selection changes, and locked like the text watchers because it reads the
     * shared GameInput fields.
     */
    public void onItemChanged() {
        synchronized (GameInput.class) {
            if (GameInput.currentItem != null) {
                inputText.requestFocus();

                currentQuestion.setText(GameInput.currentItem.question);
                currentQuestion.clearAnimation();
                Animation textUpdate = AnimationUtils.loadAnimation(getBaseContext(), R.anim.text_update_center);
                currentQuestion.startAnimation(textUpdate);

                // The flag must be set before setText, or the watchers would treat the stored
                // answer as typing and rewrite the tiles.
                isInputInitialization = true;
                inputText.setText(GameInput.getCurrentAnswer());
                // Selecting from currentIndex to the end makes the next keystroke replace that
                // span: with index 2 and a 5-character answer, characters 2 to 4 are selected, and
                // onTextChanged then sees start 2.
                inputText.setSelection(GameInput.currentIndex, inputText.getText().length());
                inputManager.showSoftInput(inputText, 0);
            } else {
                // With no item, a pulsing placeholder is shown and the keyboard is hidden.
                currentQuestion.setText(R.string.no_item_selected);
                currentQuestion.clearAnimation();
                Animation textUpdate = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pulsate);
                currentQuestion.startAnimation(textUpdate);
                inputManager.hideSoftInputFromWindow(inputText.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Refreshes from the static total and replays the right-aligned update animation.
     */
    public void onScoreChanged() {
        totalScore.setText(""+GameScore.totalScore);
        Animation textUpdateRight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.text_update_right);
        totalScore.startAnimation(textUpdateRight);
    }

    public void onMultiplierChanged() {
        // Shown with an "x" prefix, so a multiplier of 3 reads "x3".
        multiplier.setText("x"+GameScore.multiplier);
        Animation textUpdateRight = AnimationUtils.loadAnimation(getBaseContext(), R.anim.text_update_right);
        multiplier.startAnimation(textUpdateRight);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onPause() {
        // Pause order: the ad and GL view stop, the score is submitted, the item is deselected,
        // audio pauses, and progress is saved, all before super.onPause.
        ad.pause();
        glView.onPause();

        submitScore();

        // reset active item
        inputText.clearFocus();
        // Clearing focus already deselects through the focus listener; the explicit call covers
        // the case where the field did not hold focus.
        GameInput.setCurrentItem(null, null);

        GameAudio.onPauseActivity(this);

        // The save reads the static GameScore and GameState, so it records the state at the moment
        // of pausing.
        writeSnapshot();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ad.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first here, the reverse of onPause; the GL view is resumed to match
        // its pause.
        super.onResume();

        Prefs prefs = new Prefs(getBaseContext());
        adsCheck(prefs);
        ad.resume();

        glView.onResume();
        inputText.requestFocus();

        GameAudio.onResumeActivity(this);

        // the crossword is ready (generated) check and show the first tip
        Crossword c = GameState.getCrossword();
        // The crossword stores its tip type and content, so a resumed screen shows the stored tip
        // instead of drawing a new one.
        if (c != null) {
            // If first tip was not generated yet and this is the first tip
            if (c.tipContent.isEmpty() && c.tipType == Tip.TYPE_NONE) {
                // Only a crossword with empty tip content and TYPE_NONE gets a fresh tip, shown
                // without animation.
                changeTip(false);
            } else {
                // If this part runs it means first tip was found before
                switch (c.tipType) {
                    // Maps the stored type to its label string; any unknown type shows tip_none,
                    // the same mapping changeTip uses.
                    case Tip.TYPE_FULL:
                        tipPrefix.setText(R.string.tip_full);
                        break;
                    case Tip.TYPE_STARTS_WITH:
                        tipPrefix.setText(R.string.tip_starts);
                        break;
                    case Tip.TYPE_ENDS_WITH:
                        tipPrefix.setText(R.string.tip_ends);
                        break;
                    case Tip.TYPE_CONTAINS:
                        tipPrefix.setText(R.string.tip_contains);
                        break;
                    case Tip.TYPE_LETTER:
                        tipPrefix.setText(R.string.tip_letter);
                        break;
                    default:
                        tipPrefix.setText(R.string.tip_none);
                        break;

                }
                // The stored content is shown as is, without animation.
                tipContent.setText(c.tipContent);
            }
        }

    }

    /**
     * Asks Tip.getNextTip for the next tip from currentTip and the crossword, shows its label, and
     * stores type and content on the crossword so onResume can restore them. Animations play only
     * when useAnimationOnChange is true.
     */
    public void changeTip(boolean useAnimationOnChange) {
        Crossword c = GameState.getCrossword();
        if (c != null) {
            // the crossword is ready (generated) re-calculate new tip
            Tip tip = Tip.getNextTip(currentTip, GameState.getCrossword());

            // The same type-to-label mapping as in onResume; any unknown type falls to tip_none.
            switch (tip.type) {
                case Tip.TYPE_FULL:
                    tipPrefix.setText(R.string.tip_full);
                    break;
                case Tip.TYPE_STARTS_WITH:
                    tipPrefix.setText(R.string.tip_starts);
                    break;
                case Tip.TYPE_ENDS_WITH:
                    tipPrefix.setText(R.string.tip_ends);
                    break;
                case Tip.TYPE_CONTAINS:
                    tipPrefix.setText(R.string.tip_contains);
                    break;
                case Tip.TYPE_LETTER:
                    tipPrefix.setText(R.string.tip_letter);
                    break;
                default:
                    tipPrefix.setText(R.string.tip_none);
                    break;
            }

            // Once a type is stored, a later onResume restores it instead of calling changeTip
            // again.
            c.tipType = tip.type;

            if (useAnimationOnChange) {
                tipPrefix.clearAnimation();
                Animation textUpdate = AnimationUtils.loadAnimation(getBaseContext(), R.anim.text_update_center);
                tipPrefix.startAnimation(textUpdate);
            }

            // TYPE_NONE is a tip without content
            if (tip.type == Tip.TYPE_NONE) {
                // A TYPE_NONE tip empties both the view and the stored content.
                tipContent.setText("");
                c.tipContent = "";
            } else {
                tipContent.setText(tip.content);
                c.tipContent = tip.content;
                if (useAnimationOnChange) {
                    tipContent.clearAnimation();
                    Animation textUpdate = AnimationUtils.loadAnimation(getBaseContext(), R.anim.text_update_center);
                    tipContent.startAnimation(textUpdate);
                }
            }

        }
    }

    /**
     * Submit current score to online leaderboard
     */
    private void submitScore() {
        // Runs from onPause, so the leaderboard receives the current total each time the screen is
        // left while signed in.
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboards_id), GameScore.totalScore);
        }
    }

    /**
     * Generates new crossword
     */
    public void generateNextCrossword() {
        // Close current activity
        finish();
        // finish() only schedules the close, so the code after it still runs and starts the splash
        // screen.
        Prefs prefs = new Prefs(getBaseContext());
        boolean ads = prefs.areAdsEnabled();
        int size = prefs.getSize();
        if (prefs.isRandom()) {
            Random rnd = new Random();
            String[] sizeValues = getResources().getStringArray(R.array.crossword_size_values);
            // Each entry of crossword_size_values must parse as an integer, or parseInt throws
            // NumberFormatException.
            size = Integer.parseInt(sizeValues[rnd.nextInt(sizeValues.length)]);
        }
        // Show splashscreen for initializing new crossword
        Intent intent = new Intent(getBaseContext(), SplashscreenActivity.class);
        // The extras tell the splash screen to run the crossword generator with the ads flag and
        // size read above.
        intent.putExtra(SplashscreenActivity.ACTIVATOR, SplashscreenActivity.ACTIVATOR_CROSSWORD_GENERATOR);
        intent.putExtra(SplashscreenActivity.EXTRA_ADS, ads);
        intent.putExtra(SplashscreenActivity.EXTRA_SIZE, size);
        startActivity(intent);
    }

    // GOOGLE PLAY INTEGRATION CODE
    @Override
    public void onSignInFailed() {
    }

    /**
     * The sign-in callbacks do nothing; each Play Games call in this class that can run while
     * signed out checks isSignedIn first.
     */
    @Override
    public void onSignInSucceeded() {
    }

    /**
     * Takes a string resource id holding the achievement id, and does nothing when signed out.
     */
    public void unlockAchievement(int achievementId) {
        if (isSignedIn()) {
            Games.Achievements.unlock(getApiClient(), getString(achievementId));
        }
    }

    /**
     * Returns the snapshot to write, or null. OK and contents-unavailable results return the
     * snapshot as is. A conflict is resolved with a blocking await, so callers must not be on the
     * main thread. Any other status returns null.
     */
    protected Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        Snapshot resolvedSnapshot = null;
        // The counter goes up before the check. writeSnapshot passes 0, so each resolve's result is
        // processed again until a third conflict in a row, which returns null.
        retryCount++;

        int status = result.getStatus().getStatusCode();
        Log.i("loadSnapshot", "Save Result status: " + status);

        // Both non-conflict success statuses return the opened snapshot.
        if (status == GamesStatusCodes.STATUS_OK) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            return result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // The snapshot from the result is kept unless the conflicting one is strictly newer,
            // so equal timestamps keep the first.
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            resolvedSnapshot = snapshot;

            // With timestamps of 1000 and 2000, the conflicting snapshot has the later time and is
            // chosen.
            if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;
            }

            // Resolving returns a new open result, which may itself report another conflict; it is
            // handled by the recursive call below.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(getApiClient(), result.getConflictId(), resolvedSnapshot).await();

            if (retryCount < MainMenuActivity.MAX_SNAPSHOT_RESOLVE_RETRIES) {
                return processSnapshotOpenResult(resolveResult, retryCount);
            } else {
                Log.e("loadSnapshot", "Could not resolve snapshot conflicts");
            }
        }

        return null;
    }


    /**
     * Runs from onPause. Opening is asynchronous, so the write may finish after the screen has
     * paused. When the snapshot cannot be opened or the player is signed out, progress goes to
     * preferences instead.
     */
    private void writeSnapshot() {
        Log.d("SNAPSHOTS", "write snapshot");
        // The third argument to open is true, so a missing save is created instead of failing.
        if (isSignedIn()) {
            // Open the snapshot, creating if necessary
            PendingResult<Snapshots.OpenSnapshotResult> result =
                    Games.Snapshots.open(getApiClient(), MainMenuActivity.CURRENT_SAVE_NAME, true);
            result.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {
                @Override
                public void onResult(final Snapshots.OpenSnapshotResult result) {
                    // The callback comes on the main thread, where a conflict's await() may not
                    // block, so the snapshot is resolved and written on a background thread.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The counter starts at 0 for each save attempt.
                            Snapshot snapshot = processSnapshotOpenResult(result, 0);
                            if (snapshot != null) {
                                // Write game progress into the snapshot
                                JSONObject data = new JSONObject();
                                try {
                                    // The key names are constants from MainMenuActivity, so any
                                    // reader of this data must use the same names. The crossword
                                    // is stored as a JSON string nested in the object.
                                    data.put(MainMenuActivity.CLOUD_MULTIPLIER, GameScore.multiplier);
                                    data.put(MainMenuActivity.CLOUD_SCORE, GameScore.totalScore);
                                    if (GameState.rootGameBlock != null && GameState.rootGameBlock.crossword != null) {
                                        data.put(MainMenuActivity.CLOUD_CROSSWORD, GameState.rootGameBlock.crossword.serialize().toString());
                                    }
                                } catch (JSONException e) {
                                    // After a JSONException, the keys put before the failure
                                    // remain, and that partial object is still written.
                                    Log.d("debug", e.getMessage());
                                }
                                // getBytes() without an argument uses the platform default
                                // charset.
                                snapshot.getSnapshotContents().writeBytes(data.toString().getBytes());

                                // Create the change operation for the snapshot
                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setDescription("Crossword progress").build();


                                // The commit is not awaited, so the log line below marks that the
                                // commit was issued, not that it finished.
                                Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
                                Log.d("SNAPSHOTS", "saved online");
                            } else {
                                // Failed to open
                                Log.d("SNAPSHOTS", "snapshot null");
                                // On a null snapshot the offline copy is written instead; after an
                                // online save the preferences are not updated.
                                saveProgressOffline();
                            }
                        }
                    });
                }
            });
        } else {
            // no google play save offline
            Log.d("SNAPSHOTS", "not signed in");
            saveProgressOffline();
        }
    }

    private void saveProgressOffline() {
        Prefs p = new Prefs(getBaseContext());
        // Store game progress in preferences
        if (GameState.rootGameBlock != null && GameState.rootGameBlock.crossword != null) {
            // The crossword is saved only when one exists, so an older stored crossword stays in
            // place otherwise; the multiplier and score are always written.
            p.saveOfflineCrossword(GameState.rootGameBlock.crossword.serialize().toString());
        }
        p.saveOfflineMultiplier(GameScore.multiplier);
        p.saveOfflineScore(GameScore.totalScore);
        Log.d("SNAPSHOTS", "saved offline");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sends a screen-view hit to the application's analytics tracker every time the screen
        // starts.
        Tracker t = ((LoadsOfWordsApplication) getApplication()).getTracker();
        t.setScreenName(getString(R.string.ACTIVITY_CROSSWORD));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
