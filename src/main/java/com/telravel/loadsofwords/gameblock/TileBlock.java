/*
 * Draws one crossword cell and keeps its color and letter in step with the model tile and the
 * shared input state. Each frame, updateSelf reads the current item and index from GameInput under
 * a lock on that class. It picks one color state by fixed priority and starts the matching RGB
 * fade only once per state change, using the paired handled flags. update fades the tile's letter
 * in or out to match the model, and touches on unsolved tiles toggle the current item. The focused
 * tile also updates the crossword's shared prompt block and draws it on itself.
 */
package com.telravel.loadsofwords.gameblock;

import com.telravel.loadsofwords.GLProgram;
import com.telravel.loadsofwords.gamestate.GameAudio;
import com.telravel.loadsofwords.gamestate.GameInput;
import com.telravel.loadsofwords.model.Tile;

public class TileBlock extends SpriteBlock {
    private static final float  TILE_MARGIN             = 0.05f;
    public  Tile                tile;
    private boolean             isFocused;
    private boolean             isFocusedColorHandled;
    private boolean             isSolved;
    private boolean             isSolvedColorHandled;
    private boolean             isCurrentItem;
    private boolean             isCurrentItemColorHandled;
    private boolean             isSolvedWrong;
    private boolean             isSolvedWrongHandled;
    private boolean             isRegularColorHandled;
    private CharBlock letter;
    
    /**
     * The parent must be a CrosswordBlock, since it is cast to read the crossword's dimension.
     */
    public TileBlock(AGameBlock parent_, Tile tile_) {
        super(parent_, 0, GLProgram._COORDS_TEXTURE_TILE);
        color = new float[]{.886f, .882f, .867f, 1};
        tile = tile_;
        isFocused = false;
        isSolved = false;
        isCurrentItem = false;
        isSolvedWrong = false;
        resetColorHandlers();
        setDims(1 - TILE_MARGIN, 1 - TILE_MARGIN);
        // Center smaller crosswords within the 19x19 grid
        float   adjustX = (19 - ((CrosswordBlock)parent).crossword.dimension) / 2f;
        float   adjustY = (19 - ((CrosswordBlock)parent).crossword.dimension) / 2f;
        setPosition(tile_.x + (TILE_MARGIN / 2f) + adjustX, (TILE_MARGIN / 2f * -1) + tile_.y * -1 - adjustY, 0);
        StringBlock numberOverlay = new StringBlock(this, tile.numberOverlay, 1.2f, new float[]{.0000f, .0000f, .0000f, 1.0000f});
        addChildBlock(numberOverlay);
        numberOverlay.setPosition(POSITION_TOP_RIGHT, 0, .025f, 0, .025f);
        numberOverlay.relPosZ = 0.01f;
        // Add letter
        letter = new CharBlock(this, '_', 4.5f);
        letter.color[0] = .0f;
        letter.color[1] = .0f;
        letter.color[2] = .0f;
        // The letter starts fully transparent and hidden; update reveals it with a fade once the
        // tile has a letter.
        letter.color[3] = .0f;
        letter.hide();
        addChildBlock(letter);
        letter.setPosition(POSITION_CENTER);
        // A small Z lift keeps the letter and number drawn above the tile face.
        letter.relPosZ = 0.01f;
    }
    
    /**
     * Clears every state flag except the regular one, which is set to handled. This means the
     * regular branch fires once and then stays idle until a colored state clears it again.
     */
    public void resetColorHandlers() {
        isFocusedColorHandled = false;
        isSolvedColorHandled = false;
        isCurrentItemColorHandled = false;
        isSolvedColorHandled = false;
        isSolvedWrongHandled = false;
        isRegularColorHandled = true;
    }
    
    public void updateSelf(long time) {
        super.updateSelf(time);
        // The current item and index are read together under the lock so they describe the same
        // selection.
        synchronized(GameInput.class) {
            isCurrentItem = GameInput.currentItem != null && tile.isOwner(GameInput.currentItem);
            // Focus needs the current index to be within the item's tiles and that tile's
            // coordinates to match this cell.
            isFocused = isCurrentItem && GameInput.currentItem.tiles.length > GameInput.currentIndex && GameInput.currentItem.tiles[GameInput.currentIndex].x == tile.x && GameInput.currentItem.tiles[GameInput.currentIndex].y == tile.y;
        }
        isSolved = tile.isSolved();
        // A solved tile never counts as solved wrong, so solved takes precedence.
        isSolvedWrong = !isSolved && tile.isSolvedWrong();
        // Priority runs focused, solved, current item, solved wrong, regular. Each state starts
        // its fade once, and clearing the regular flag lets the tile fade back when no state
        // applies.
        if (isFocused) {
            if (!isFocusedColorHandled) {
                startColorEffectR(.957f, 1 * 1000, false);
                startColorEffectG(.682f, 1 * 1000, false);
                startColorEffectB(.0f, 1 * 1000, false);
                resetColorHandlers();
                isFocusedColorHandled = true;
                isRegularColorHandled = false;
            }
        } else if (isSolved) {
            if (!isSolvedColorHandled) {
                startColorEffectR(.467f, 1 * 1000, false);
                startColorEffectG(.722f, 1 * 1000, false);
                startColorEffectB(.0f, 1 * 1000, false);
                resetColorHandlers();
                isSolvedColorHandled = true;
                isRegularColorHandled = false;
            }
        } else if (isCurrentItem) {
            if (!isCurrentItemColorHandled) {
                startColorEffectR(.322f, 1 * 1000, false);
                startColorEffectG(.506f, 1 * 1000, false);
                startColorEffectB(.675f, 1 * 1000, false);
                resetColorHandlers();
                isCurrentItemColorHandled = true;
                isRegularColorHandled = false;
            }
        } else if (isSolvedWrong) {
            if (!isSolvedWrongHandled) {
                startColorEffectR(.863f, 1 * 1000, false);
                startColorEffectG(.161f, 1 * 1000, false);
                startColorEffectB(.118f, 1 * 1000, false);
                resetColorHandlers();
                isSolvedWrongHandled = true;
                isRegularColorHandled = false;
            }
        } else if (!isFocused && !isSolved && !isCurrentItem && !isSolvedWrong) {
            if (!isRegularColorHandled) {
                startColorEffectR(.886f, 1 * 1000, false);
                startColorEffectG(.882f, 1 * 1000, false);
                startColorEffectB(.867f, 1 * 1000, false);
                resetColorHandlers();
            }
        }
    }
    
    /**
     * Returns true for any touch inside the tile, even a solved one, so the touch is consumed
     * there. Only unsolved tiles change the selection.
     */
    public boolean touchSelf(float x_, float y_) {
        boolean isHandled = false;
        if (isPointInside(x_, y_)) {
            if (!tile.isSolved()) {
                GameAudio.playSound(GameAudio.SOUND_CHANGE);
                GameInput.toggleCurrentItem(tile);
            }
            isHandled = true;
        }
        return isHandled;
    }
    
    public void update(long time) {
        // Set letter
        if (tile.letter != ' ') {
            // Update values?
            if (tile.letter != letter.character) {
                letter.setChar(tile.letter);
                // Each new character restarts its fade from transparent.
                letter.color[3] = .0f;
                letter.startColorEffectA(1, 1 * 1000, false);
            }
            // Should be shown?
            if (!letter.shown) {
                letter.show();
            }
        } else {
            // Should be hidden?
            if (letter.shown) {
                letter.hide();
            }
        }
        // Super
        super.update(time);
        // Focused?
        if (isFocused && hasParent()) {
            ((CrosswordBlock)parent).prompt.update(time);
        }
    }
    
    public void loadSelfBatchRender(float[] vertices, short[] indices) {
        super.loadSelfBatchRender(vertices, indices);
        if (isFocused && hasParent()) {
            ((CrosswordBlock)parent).prompt.parent = this;
            ((CrosswordBlock)parent).prompt.setPosition(POSITION_CENTER);
            ((CrosswordBlock)parent).prompt.loadBatchRender(vertices, indices);
        }
    }
    
}
