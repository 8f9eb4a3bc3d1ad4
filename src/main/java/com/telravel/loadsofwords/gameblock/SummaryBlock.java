/*
 * Shows the end-of-crossword summary as a modal panel and pays out a completion bonus. The
 * constructor does all the work in one pass. It builds a dimmed overlay, then a notification panel
 * with top and bottom caps, an accent, an OK button and five text labels. It reads the crossword's
 * statistics and derives the bonus from them. It then starts the fade-ins and adds the bonus to
 * the global score straight away. Two fade handlers set the order of events: the overlay's fade-in
 * marks the crossword finished, and hideEffect's fade-out asks the activity for the next
 * crossword.
 */
package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.GLProgram;
import com.telravel.loadsofwords.R;
import com.telravel.loadsofwords.gamestate.GameAudio;
import com.telravel.loadsofwords.gamestate.GameCamera;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.gamestate.GameScore;
import com.telravel.loadsofwords.model.Crossword;

/**
 * Holds a reference to the crossword only so the overlay's fade handler can flag it finished
 * later.
 */
public class SummaryBlock extends AEffectBlock {
    private static final float      SCALE                   = .85f;
    private static final float      FONT_SCALE              = .90f;
    private SpriteBlock             overlay;
    private SpriteBlock             notification;
    private SpriteBlock             top;
    private SpriteBlock             bottom;
    private SpriteBlock             accent;
    private SpriteBlock             button;
    private StringBlock             solvedLabel;
    private StringBlock             highestMultiplierLabel;
    private StringBlock             highestScoreLabel;
    private StringBlock             totalScoreLabel;
    private StringBlock             bonusLabel;
    private Crossword               crossword;
    
    public SummaryBlock(AGameBlock parent_, Crossword crossword_) {
        super(parent_);
        crossword           = crossword_;
        // Starts fully opaque white, so the children's own colors show unchanged.
        color               = new float[]{1f, 1f, 1f, 1f};
        // Modal background overlay
        overlay             = new SpriteBlock(this, 0, GLProgram._COORDS_TEXTURE_TILE);
        // Only the RGB components are zeroed; the overlay's fourth component is set and animated
        // at the end of the constructor.
        overlay.color[0]    = 0;
        overlay.color[1]    = 0;
        overlay.color[2]    = 0;
        addChildBlock(overlay);
        // A 5x5 size exceeds the 2-unit height reported by getHeight, so the black overlay covers
        // the whole view.
        overlay.setDims(5f, 5f);
        overlay.setPosition(POSITION_CENTER);
        // Notification
        notification  = new SpriteBlock(overlay, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_CENTER);
        addChildBlock(notification);
        notification.setDims(SCALE, .9f * SCALE);
        notification.setPosition(POSITION_CENTER, 0, 0, 0, .1f);
        // Notification top
        top           = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_TOP);
        notification.addChildBlock(top);
        top.setDims(SCALE, .1425f * SCALE);
        // The caps sit just outside the panel, offset by their own height (.1425 * SCALE), to
        // frame its top and bottom edges.
        top.setPosition(POSITION_TOP, 0, 0, 0, -.1425f * SCALE);
        // Notification bottom
        bottom        = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_NOTIFICATION_BOTTOM);
        notification.addChildBlock(bottom);
        bottom.setDims(SCALE, .1425f * SCALE);
        bottom.setPosition(POSITION_BOTTOM, 0, 0, -.1425f * SCALE, 0);
        // Accent
        accent        = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_ACCENT);
        notification.addChildBlock(accent);
        accent.setDims(.5f * SCALE, .26667506f);
        accent.setPosition(POSITION_BOTTOM, 0, 0, 0, .05f * SCALE);
        // Button
        button        = new SpriteBlock(notification, 0, GLProgram._COORDS_TEXTURE_OK);
        notification.addChildBlock(button);
        button.setDims(.3f * SCALE, .21943036f);
        button.setPosition(POSITION_BOTTOM, 0, 0, .14f * SCALE, 0);
        // Labels
        solvedLabel   = new StringBlock(notification, GameInput.activity.getString(R.string.crossword_solved), .322f * FONT_SCALE, new float[]{.5412f, .6980f, .0157f, 1});
        notification.addChildBlock(solvedLabel);
        solvedLabel.setPosition(POSITION_TOP, 0, 0, .04f * SCALE, 0);
        // Summary data
        int     crosswordMultiplier = crossword_.getStatHighestMultiplierValue();
        float   crosswordMultiplierPercentage = crossword_.getStatHighestMultiplierPercent();
        int     highestScore = crossword_.getStatHighestScoreValue();
        float   highestScorePercentage = crossword_.getStatHighestScorePercent();
        int     totalScore = crossword_.getStatEarnedScoreValue();
        float   totalScorePercentage = crossword_.getStatEarnedScorePercent();
        // Bonus
        float   averagePercent = ((crosswordMultiplierPercentage + highestScorePercentage + totalScorePercentage) / 3f) / 100f;
        // Floors the bonus so it never rounds up. With a total of 150 and an average of 0.7, the
        // bonus is floor(105.0) = 105.
        int     bonus = (int)Math.floor(totalScore * averagePercent);
        float   bonusPercent = (100f * averagePercent);
        // Rounds to two decimals for display, e.g. 66.666664 -> round(6666.6664) = 6667 -> 66.67.
        bonusPercent    = Math.round(bonusPercent * 100f) / 100f;
        highestMultiplierLabel = new StringBlock(notification, String.format(GameInput.activity.getString(R.string.highest_multiplier), crosswordMultiplier, crosswordMultiplierPercentage), .207f * FONT_SCALE, new float[]{.6039f, .6078f, .6157f, 1});
        notification.addChildBlock(highestMultiplierLabel);
        highestMultiplierLabel.setPosition(POSITION_TOP, 0, 0, 0, .1f * SCALE);
        highestScoreLabel = new StringBlock(notification, String.format(GameInput.activity.getString(R.string.highest_score), highestScore, highestScorePercentage), .207f * FONT_SCALE, new float[]{.6039f, .6078f, .6157f, 1});
        notification.addChildBlock(highestScoreLabel);
        highestScoreLabel.setPosition(POSITION_TOP, 0, 0, 0, .2f * SCALE);
        totalScoreLabel = new StringBlock(notification, String.format(GameInput.activity.getString(R.string.score_earned), totalScore, totalScorePercentage), .207f * FONT_SCALE, new float[]{.6039f, .6078f, .6157f, 1});
        notification.addChildBlock(totalScoreLabel);
        totalScoreLabel.setPosition(POSITION_TOP, 0, 0, 0, .3f * SCALE);
        bonusLabel = new StringBlock(notification, String.format(GameInput.activity.getString(R.string.bonus), bonus, bonusPercent), .4f * FONT_SCALE, new float[]{.0000f, .5961f, .6706f, 1});
        notification.addChildBlock(bonusLabel);
        bonusLabel.setPosition(POSITION_TOP, 0, 0, 0, .4f * SCALE);
        // Show notification
        overlay.setColor(3, 0, false);
        overlay.colEffectAHandler = new IGameBlockEffectHandler() {
            public void onEffectStart(AEffectBlock aEffectBlock) {
            }
            
            public void onEffectFinish(AEffectBlock aEffectBlock) {
                // The crossword is flagged finished only once the overlay has fully faded in, not
                // when the summary is created.
                SummaryBlock.this.crossword.isFinished = true;
            }
        };
        overlay.startColorEffectA(0.6f, 1 * 1000, false);
        notification.startColorEffectA(1, 1 * 1000, true);
        // Finally, update the score
        if (bonus > 0) {
            GameScore.totalScore += bonus;
            GameScore.onScoreChanged(false);
        }
    }
    
    /**
     * Adds nothing to the batch itself.
     */
    public void loadSelfBatchRender(float[] vertices, short[] indices) {
    }
    
    public void updateSelf(long time) {
    }
    
    /**
     * Dismisses the summary. Replacing the notification's handler before fading it to 0 means the
     * next crossword is generated only after the fade-out completes.
     */
    public void hideEffect(){
        GameAudio.playSound(GameAudio.SOUND_BUTTON);
        notification.colEffectAHandler = new IGameBlockEffectHandler() {
            public void onEffectStart(AEffectBlock aEffectBlock) { }
            
            public void onEffectFinish(AEffectBlock aEffectBlock) {
                GameInput.activity.generateNextCrossword();
            }
        };
        notification.startColorEffectA(0, 1 * 1000, true);
    }
    
    public float getWidth() {
        // Spans the full camera width, matching a height of 2, so position constants resolve
        // against the whole screen.
        return GameCamera.right - GameCamera.left;
    }
    
    public float getHeight() {
        return 2f;
    }
}
