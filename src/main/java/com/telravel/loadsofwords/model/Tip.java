/*
 * Chooses a hint from the current state of the crossword. For each unsolved item, getNextTip
 * collects a full-answer tip and three-letter start, inner and end fragments whose cells are not
 * all solved or tipped. It picks one of these at random while more than one item is unsolved.
 * Otherwise it picks a random unsolved letter, or returns a TYPE_NONE tip.
 */
package com.telravel.loadsofwords.model;

import java.util.ArrayList;

public class Tip {

	public static final int TYPE_FULL = 0;
	public static final int TYPE_STARTS_WITH = 1;
	public static final int TYPE_ENDS_WITH = 2;
	public static final int TYPE_CONTAINS = 3;
	public static final int TYPE_LETTER = 4;
	public static final int TYPE_NONE = 5;
	
	public int type;
	public String content;
	
	// Reference to item that tip is about
	public Item item;
	
	public Tip(int type, String content, Item item) {
		
		this.type = type;
		this.content = content;
		this.item = item;
		
	}
	
	public static Tip getNextTip(Tip previousTip, Crossword crossword) {
		ArrayList<Tip> possibleTips = new ArrayList<Tip>();
		
		int unfinishedItems = 0;		
		Item item;
		
		for (int i = 0; i < crossword.items.size(); i++) {
			
			item = crossword.items.get(i);
			
			if (!item.isSolved()) {
				
				possibleTips.add(new Tip(TYPE_FULL, item.answer, item));
				
				// Fragments apply only to answers of four or more letters; for "HOUSE", j runs
				// 0..2 and gives "HOU...", "...OUS..." and "...USE".
				if (item.answer.length() > 3) {
				
					for (int j = 0; j <= item.answer.length() - 3; j++) {
						
						if (j == 0) {
							
							// A fragment is skipped when all three of its cells are already solved
							// or tipped.
							if ((item.tiles[0].isSolved() || item.tiles[0].isTipped) && (item.tiles[1].isSolved() || item.tiles[1].isTipped) && (item.tiles[2].isSolved() || item.tiles[2].isTipped)) {								
							} else {								
								possibleTips.add(new Tip(TYPE_STARTS_WITH, item.answer.substring(0, 3) + "...", item));
							}
							
						} else if (j == item.answer.length() - 3) {
							
							if ((item.tiles[item.answer.length() - 1].isSolved() || item.tiles[item.answer.length() - 1].isTipped) && (item.tiles[item.answer.length() - 2].isSolved() || item.tiles[item.answer.length() - 2].isTipped) && (item.tiles[item.answer.length() - 3].isSolved() || item.tiles[item.answer.length() - 3].isTipped)) {
							} else {
								possibleTips.add(new Tip(TYPE_ENDS_WITH, "..." + item.answer.substring(item.answer.length() - 3, item.answer.length()), item));
							}
														
						} else {
							
							if (0 <= j && j <= item.answer.length() - 3) {
								if ((item.tiles[j].isSolved() || item.tiles[j].isTipped) && (item.tiles[j + 1].isSolved() || item.tiles[j + 1].isTipped) && (item.tiles[j + 2].isSolved() || item.tiles[j + 2].isTipped)) {
								} else {
									possibleTips.add(new Tip(TYPE_CONTAINS, "..." + item.answer.substring(j, j + 3) + "...", item));
								}																
							}
						}
																	
						
					}
					
				}
				
				unfinishedItems++;
				
			}			
		}		
		
		Tip returnTip;
		
		// Full and fragment tips are drawn only while at least two items are unsolved; otherwise
		// only single letters are offered.
		if (possibleTips.size() > 0 && unfinishedItems > 1) {
			
			returnTip = possibleTips.get((int)(Math.random() * possibleTips.size()));				
			
		} else {
			
			possibleTips.clear();		
			for (int i = 0; i < crossword.items.size(); i++) {
				item = crossword.items.get(i);
				for (int j = 0; j < item.answer.length(); j++) {
					// A cell shared by two unsolved words is listed once for each word.
					if (!item.tiles[j].isSolved() && !item.tiles[j].isTipped) {
						possibleTips.add(new Tip(TYPE_LETTER, "" + item.answer.charAt(j), item));
					}
				}		
			}
			
			// This needs more than one candidate letter; with exactly one left, TYPE_NONE is
			// returned instead.
			if (possibleTips.size() > 1) {
				returnTip = possibleTips.get((int)(Math.random() * possibleTips.size()));						
			} else {
				returnTip = new Tip(TYPE_NONE, null, null);
			}
			
		}
		
		
		return returnTip;
	}	
}
