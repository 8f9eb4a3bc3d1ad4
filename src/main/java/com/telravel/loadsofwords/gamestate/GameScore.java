/*
 * Keeps the running score and the combo multiplier as static state shared by the whole game, and
 * turns puzzle events into points, on-screen messages, sounds and achievement unlocks. Solving an
 * item adds points and, if no tip was used, raises the multiplier; a wrong answer or a tip puts it
 * back to 1. Each multiplier change made here is recorded on the current crossword and then
 * reported to the activity.
 */
package com.telravel.loadsofwords.gamestate;

import com.telravel.loadsofwords.R;
import com.telravel.loadsofwords.model.Crossword;
import com.telravel.loadsofwords.model.Item;
import com.telravel.loadsofwords.model.Tile;

public class GameScore {
	public static int multiplier = 1;
	public static long totalScore = 0;
	private static int MAX_MULTIPLIER = 100;
	
	/**
	 * Points are the item's tiles that were not revealed by a tip, divided by scoreDividers, then
	 * multiplied by the current multiplier. For example, 5 tiles with 1 tipped give 4,
	 * scoreDividers 2 gives 2, and multiplier 3 gives +6.
	 */
	public static void onItemSolved(Item i) {
		int score = 0;
		for (int j = 0; j < i.tiles.length; j++)
			if (!i.tiles[j].isTipped) score++;
		
		if (i.scoreDividers > 0) score /= i.scoreDividers;
		
		if (score > 0) {
			score *= GameScore.multiplier;
			GameScore.totalScore += score;
			
			// The GameInput class monitor is held while currentTile is read and the "+N" message
			// is attached to it.
			synchronized(GameInput.class) {
				GameState.rootGameBlock.showItemMessage(GameInput.currentTile, "+" + score);
			}
			
			i.crossword.highestScore = Math.max(i.crossword.highestScore, score);
			GameScore.onScoreChanged(true);
		}
		
		// The multiplier only grows for an item solved with no tip, and it stops at MAX_MULTIPLIER
		// (100).
		if (!i.isTipped() && GameScore.multiplier < MAX_MULTIPLIER) {
			GameScore.multiplier++;
			GameScore.onMultiplierChanged(i.crossword);
		}
	}
	
	public static void onItemSolvedIncorrect(Item i) {
		GameScore.multiplier = 1;
		GameScore.onMultiplierChanged(i.crossword);
	}
	
	public static void onCrosswordSolved(Crossword c) {
		if (c.isPerfect) GameInput.activity.unlockAchievement(R.string.achievement_crossword_solved);
	}
	
	public static void onTip(Tile t) {
		GameScore.multiplier = 1;
		GameScore.onMultiplierChanged(t.items.get(0).crossword);
	}
	
	public static void onScoreChanged(boolean spawnAlert) {
		if (spawnAlert) GameInput.activity.onScoreChanged();
		// Because of the else-if chain, a call unlocks only the highest point tier reached, so
		// 1,500,000 points unlocks the 1M achievement but not 1K in the same call.
		if (totalScore >= 1000000000L) GameInput.activity.unlockAchievement(R.string.achievement_points_1G);
		else if (totalScore >= 1000000L) GameInput.activity.unlockAchievement(R.string.achievement_points_1M);
		else if (totalScore >= 1000L) GameInput.activity.unlockAchievement(R.string.achievement_points_1K);
	}
	
	public static void onMultiplierChanged(Crossword c) {
		c.highestMultiplier = Math.max(c.highestMultiplier, GameScore.multiplier);
		// The multiplier rises by one at a time from 1, so each of these thresholds is passed
		// through exactly while climbing and fires its sound, achievement and notification once
		// per climb.
		if (GameScore.multiplier == 3) {
			GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);
			GameInput.activity.unlockAchievement(R.string.achievement_multiplier_3);
			GameState.addMultiplierNotification(3);
		}
		if (GameScore.multiplier == 10) {
			GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);
			GameInput.activity.unlockAchievement(R.string.achievement_multiplier_10);
			GameState.addMultiplierNotification(10);
		}
		if (GameScore.multiplier == 25) {
			GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);
			GameInput.activity.unlockAchievement(R.string.achievement_multiplier_25);
			GameState.addMultiplierNotification(25);
		}
		if (GameScore.multiplier == 50) {
			GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);
			GameInput.activity.unlockAchievement(R.string.achievement_multiplier_50);
			GameState.addMultiplierNotification(50);
		}
		if (GameScore.multiplier == 100) {
			GameAudio.playSound(GameAudio.SOUND_CROSSWORD_SOLVED);
			GameInput.activity.unlockAchievement(R.string.achievement_multiplier_100);
			GameState.addMultiplierNotification(100);
		}
		
		GameInput.activity.onMultiplierChanged();
	}
}
