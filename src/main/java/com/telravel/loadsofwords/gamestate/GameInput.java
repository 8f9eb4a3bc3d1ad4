/*
 * Holds the selected item, the selected tile and that tile's index in the item as static state
 * shared with the crossword activity and the board block. It reacts to touches, tips and letter
 * changes. Touches are converted through GameCamera and passed to the root board block, or only
 * hide the summary effect once the crossword is finished. setCurrentItem is the central step: it
 * zooms out of the old item, picks a tile, blanks the following tiles, notifies the activity,
 * zooms in and pans to the tile. onTileTextChange judges each filled item once and sends it to the
 * solved or incorrect handler. Those handlers advance the selection and finish the crossword when
 * no unsolved item is left. activity and GameState.rootGameBlock must be set before any selection
 * changes.
 */
package com.telravel.loadsofwords.gamestate;

import com.telravel.loadsofwords.CrosswordActivity;
import com.telravel.loadsofwords.R;
import com.telravel.loadsofwords.gameblock.CrosswordBlock;
import com.telravel.loadsofwords.gameblock.SummaryBlock;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tile;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Deals with all input from virtual crossword keyboard and crossword letter tiles.
 * */
public class GameInput {
    /* The crossword activity that is currently in use */
    public static CrosswordActivity activity;

    /* Current item state */
    public static Item currentItem = null;
    /**
     * currentTile is a tile of currentItem, and currentIndex is its position in currentItem.tiles.
     * setCurrentItem and tip keep the two aligned.
     */
    public static Tile currentTile = null;
    public static int currentIndex = 0;

    /* Current input state */
    public static boolean acceptsInput = true;

    /**
     * Crossword touch event.
     */
    public static void touch(float screenX, float screenY) {
        // Pixels become board coordinates before the block hit-tests them.
        float x = GameCamera.getGLX(screenX);
        float y = GameCamera.getGLY(screenY);

        if (GameState.rootGameBlock != null) {
            // Once the crossword is finished, rootOrthoGameBlock must be a SummaryBlock, and
            // touches only hide its effect.
            if (GameState.rootGameBlock.crossword.isFinished) {
                ((SummaryBlock) GameState.rootOrthoGameBlock).hideEffect();
            }
            else {
                GameState.rootGameBlock.touch(x, y);
            }
        }
    }

    public static synchronized String getCurrentAnswer() {
        // Joins the tile letters in order, with blanks kept as spaces. Returns an empty string
        // when nothing is selected.
        String currentAnswer = "";
        if (currentItem != null) {
            for (int i = 0; i < currentItem.tiles.length; i++)
                currentAnswer += currentItem.tiles[i].letter;
        }

        return currentAnswer;
    }

    public static void setNextCurrentItem() {
        // Walks items in order. With nothing selected it takes the first unsolved item. Otherwise
        // it takes the first unsolved item after the current one, and if none follows, wraps to
        // the first unsolved item from the start. With items A, B, C, B current, C solved and A
        // unsolved, the loop passes B and C and the wrap picks A.
        boolean next = false;
        for (int i = 0; i < GameState.getCrossword().items.size(); i++) {
            synchronized (GameInput.class) {
                if (currentItem == null && !GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                } else if (next && !GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                } else if (currentItem != null && currentItem.id == GameState.getCrossword().items.get(i).id) {
                    next = true;
                }
            }
        }

        if (next) {
            for (int i = 0; i < GameState.getCrossword().items.size(); i++) {
                if (!GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                }
            }
        }

        // Reached when every item is solved, or when the current item is not in the list.
        setCurrentItem(null, null);
    }

    public static void toggleCurrentItem(Tile tile) {
        // Retapping the current tile picks an unsolved item whose layout differs from the current
        // one, which switches between across and down. A different tile picks its first unsolved
        // item. If nothing qualifies, the selection is cleared. When currentTile is not null,
        // currentItem must be too.
        for (int i = 0; i < tile.items.size(); i++) {
            if (!tile.items.get(i).isSolved())
                synchronized (GameInput.class) {
                    if (currentTile == null || currentTile.x != tile.x || currentTile.y != tile.y || tile.items.get(i).layout != currentItem.layout) {
                        setCurrentItem(tile.items.get(i), tile);
                        currentTile = tile;
                        return;
                    }
                }
        }

        setCurrentItem(null, null);
    }

    /**
     * This blanks the unsolved, untipped tiles from the current tile onward. An across item runs
     * along x, any other layout along y.
     */
    public static synchronized void clearFollowingTiles() {
        if (currentTile != null && currentItem != null) {
            // For an across item with the current tile at x=5, unsolved and untipped tiles at x 5,
            // 6 and 7 are blanked, and tiles before x=5 keep their letters.
            int startX = currentTile.x;
            int startY = currentTile.y;

            // An across item runs along x, any other layout along y
            for (int i = 0; i < currentItem.tiles.length; i++) {
                if ((currentItem.layout == Item.LAYOUT_ACROSS && currentItem.tiles[i].x >= startX && !currentItem.tiles[i].isSolved() && !currentItem.tiles[i].isTipped) ||
                        (currentItem.layout != Item.LAYOUT_ACROSS && currentItem.tiles[i].y >= startY && !currentItem.tiles[i].isSolved() && !currentItem.tiles[i].isTipped))
                    currentItem.tiles[i].letter = ' ';
            }

            // Clearing isSolvedHandled lets onTileTextChange judge these items again once they are
            // refilled.
            for (int i = 0; i < currentTile.items.size(); i++)
                if (!currentTile.items.get(i).isSolved())
                    currentTile.items.get(i).isSolvedHandled = false;
        }
    }

    public static void setCurrentItem(Item item, Tile tile) {
        CrosswordBlock cwGameBlock = GameState.rootGameBlock;
        synchronized (GameInput.class) {
            // The old item is zoomed out before it is replaced. cwGameBlock must not be null here.
            if (currentItem != null)
                cwGameBlock.zoomOut(currentItem);

            currentItem = item;
            currentIndex = 0;

            //Setting current tile (in case it wasn't provided)
            if (item != null) {
                // With no tile given, picks the first blank tile, or the first wrong tile that is
                // neither tipped nor solved, and falls back to the first tile. For letters "C T",
                // index 1 is chosen.
                if (tile == null) {
                    for (int i = 0; i < item.tiles.length; i++) {
                        if (item.tiles[i].letter == ' ' ||
                                (item.tiles[i].isSolvedWrong() && !item.tiles[i].isTipped && !item.tiles[i].isSolved())) {
                            tile = item.tiles[i];
                            currentIndex = i;
                            break;
                        }
                    }

                    if (tile == null)
                        tile = item.tiles[0];
                } else {
                    // If the given tile is not in the item, currentIndex stays 0.
                    for (int i = 0; i < item.tiles.length; i++) {
                        if (item.tiles[i].x == tile.x && item.tiles[i].y == tile.y) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            }

            currentTile = tile;
        }

        clearFollowingTiles();

        // The activity is notified even when the selection is cleared.
        activity.onItemChanged();

        if (item != null) {
            // After zooming in, the camera pans to the chosen tile over 3000 ms.
            cwGameBlock.zoomIn(item);

            if (tile != null) {
                onCurrentTileChange(tile);
            }
        }
    }

    public static void setPreviousCurrentItem() {
        // Mirrors setNextCurrentItem, walking backward and wrapping from the end.
        boolean previous = false;
        for (int i = GameState.getCrossword().items.size() - 1; i >= 0; i--) {
            synchronized (GameInput.class) {
                if (currentItem == null && !GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                } else if (previous && !GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                } else if (currentItem != null && currentItem.id == GameState.getCrossword().items.get(i).id) {
                    previous = true;
                }
            }
        }

        if (previous) {
            for (int i = GameState.getCrossword().items.size() - 1; i >= 0; i--) {
                if (!GameState.getCrossword().items.get(i).isSolved()) {
                    setCurrentItem(GameState.getCrossword().items.get(i), null);
                    return;
                }
            }
        }

        setCurrentItem(null, null);
    }

    public static void onTileTextChange() {
        // All items are checked because one letter can complete both an across and a down item.
        // isSolvedHandled makes each fill count once until clearFollowingTiles resets it.
        for (int i = 0; i < GameState.getCrossword().items.size(); i++) {
            if (GameState.getCrossword().items.get(i).isFilled() && !GameState.getCrossword().items.get(i).isSolvedHandled) {
                GameState.getCrossword().items.get(i).isSolvedHandled = true;

                if (GameState.getCrossword().items.get(i).isSolved())
                    onItemSolved(GameState.getCrossword().items.get(i));
                else
                    onItemSolvedIncorrectly(GameState.getCrossword().items.get(i));
            }
        }
    }

    public static void onCurrentTileChange(Tile tile) {
        GameCamera.moveCameraToTile(tile, 3000L);
    }

    public static void onItemSolved(Item item) {
        // The item's correct letters are filled before the sound plays and the score is updated.
        // The achievement is unlocked only when no tip was used.
        item.fillCorrectChars();
        GameAudio.playSound(GameAudio.SOUND_ITEM_SOLVED);

        if (!item.isTipped())
            activity.unlockAchievement(R.string.achievement_item_solved);

        GameScore.onItemSolved(item);

        synchronized (GameInput.class) {
            // Only the selected item moves the selection on. If no unsolved item remains,
            // currentItem becomes null and the crossword is finished.
            if (currentItem != null && currentItem.id == item.id) {
                setNextCurrentItem();
                if (currentItem == null) {
                    onCrosswordSolved(item.crossword);
                }
                else {
                    activity.changeTip(true);
                }
            }
        }
    }

    public static void onItemSolvedIncorrectly(Item item) {
        // A wrong fill adds a score divider and clears the perfect flag, then advances the
        // selection as in onItemSolved.
        item.scoreDividers++;
        item.crossword.isPerfect = false;

        GameAudio.playSound(GameAudio.SOUND_ITEM_SOLVED_INCORRECT);
        GameScore.onItemSolvedIncorrect(item);

        synchronized (GameInput.class) {
            if (currentItem != null && currentItem.id == item.id) {
                setNextCurrentItem();
                if (currentItem == null) {
                    onCrosswordSolved(item.crossword);
                }
            }
        }
    }

    /**
     * Tips the current item (the one selected).
     * */
    public static synchronized void tip() {
        // A tip clears the perfect flag. Its score cost applies only to a tile that is not already
        // solved.
        if (currentItem != null && currentTile != null) {
            currentItem.crossword.isPerfect = false;
            // The id is saved because onTileTextChange below may solve the item and move the
            // selection. The input box is refilled only if the same item is still selected.
            long prev = currentItem.id;

            if (!currentTile.isSolved()) {
                currentTile.isTipped = true;
                GameScore.onTip(currentTile);
            }

            // The answer copy is built from the letters before the tip and is used only for the
            // input text. For answer "CAT" at index 1 with letters "C  ", the tile gets 'A', the
            // index moves to 2, and the input shows "CA" with the cursor at 2.
            char[] currentAnswer = getCurrentAnswer().toCharArray();
            currentAnswer[currentIndex] = currentItem.answer.charAt(currentIndex);

            currentTile.letter = currentItem.answer.charAt(currentIndex);

            // On the last tile the index stays put, so the tip does not run past the answer.
            if (currentIndex < currentItem.answer.length() - 1) {
                currentIndex++;
                currentTile = currentItem.tiles[currentIndex];

                onCurrentTileChange(currentTile);
            }

            onTileTextChange();
            if (currentItem != null && currentItem.id == prev) {
                activity.isInputInitialization = true;
                activity.inputText.setText(String.valueOf(currentAnswer).substring(0, currentIndex));
                activity.inputText.setSelection(currentIndex);
                activity.changeTip(true);
            }
        }
    }

    public static void onCrosswordSolved(final Crossword crossword) {
        GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);

        // The keyboard is hidden before the 1000 ms pan to the board centre and zoom-out, which
        // run together in update.
        activity.inputManager.hideSoftInputFromWindow(activity.inputText.getApplicationWindowToken(), 0);

        GameCamera.moveCameraToCrossword(crossword, 1000L);
        GameCamera.zoomFullyOut(1000L);
        GameScore.onCrosswordSolved(crossword);

        activity.onCrosswordSolved();

        // The summary is added after 1000 ms, the length of the camera animations, and it runs on
        // the Timer's own thread, which then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GameState.addSummaryNotification(crossword);
                timer.cancel();
            }
        }, 1000L);
    }
}
