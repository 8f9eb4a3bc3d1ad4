/*
 * Builds a randomly filled crossword of odd size by walking the odd rows and columns. On each of
 * these lines it tries several start offsets, and at each offset it tries answer lengths in a
 * weighted random order until an answer fits the span. create owns the ItemTable connection and
 * three lists that every addPostSection call shares: ids already placed, masks the database had no
 * answer for, and a cache that is searched before the database. With central symmetry only the
 * first half of the lines is walked, and each placed word either gets a mirrored partner or is
 * withdrawn.
 */
package com.telravel.loadsofwords.model;

import android.content.Context;

import com.telravel.loadsofwords.db.ItemTable;

import java.util.ArrayList;

public class CrosswordRandomizer {

	public static final int CURRENT_TYPE_ROW = 0;
	public static final int CURRENT_TYPE_COLUMN = 1;
	
	public static final boolean ONLY_FROM_CACHE = false;

	
	public static Crossword create(Context ctx, int dimension, boolean centralSymmetry) {
		
		// Sizes are forced odd, so 10 becomes 11; the grid then has one middle index (5 for 11)
		// for the symmetry checks to work around.
		if (dimension % 2 == 0) {
			dimension++;
		}
		
		Crossword crossword = new Crossword(dimension);
		
		// Open database
		ItemTable itemDao = new ItemTable(ctx);
		// The connection stays open for the whole fill and is closed only after every line has
		// been processed.
		itemDao.open();
				
		// Shared by all lines: the used ids keep any answer from repeating, and a mask with no
		// answer is remembered so it is never queried again.
		ArrayList<Long> ignoreIds = new ArrayList<Long>();
		ArrayList<String> notExistantMasks = new ArrayList<String>();
		ArrayList<Item> itemCache = new ArrayList<Item>();
		
		boolean loop = true;
		while (loop) {
			loop = false;
			// With symmetry the indices run from 0 to ceil(dimension/2)-1, for example 0..5 for
			// 11, and mirrored words fill the rest; addPostSection returns at once for even
			// indices, so words start only on odd rows and columns.
			for (int i = 0; i < (centralSymmetry ? Math.ceil(dimension / 2.0) : dimension); i++) {
				
				// Rows
				addPostSection(crossword, CURRENT_TYPE_ROW, i, itemDao, ignoreIds, notExistantMasks, itemCache, centralSymmetry);

				// Columns
				addPostSection(crossword, CURRENT_TYPE_COLUMN, i, itemDao, ignoreIds, notExistantMasks, itemCache, centralSymmetry);
			}
		}

		// Finally, close database
		itemDao.close();
		
		crossword.isReady = true;
		return crossword;
	}
	
	
	/**
	 * Returns the first cached item that has the same length as some mask, is not in ignoreIds,
	 * and matches every letter of that mask other than ANY_CHAR; for example, mask "C_T" accepts
	 * "CAT" and rejects "CUP". Returns null when nothing fits, including when the cache is empty.
	 */
	private static Item getItemFromCache(ArrayList<String> masks, ArrayList<Long> ignoreIds, ArrayList<Item> itemCache) {
		for (int i = 0; i < itemCache.size(); i++) {
			for (int j = 0; j < masks.size(); j++) {
				if (itemCache.get(i).getLength() == masks.get(j).length()) {
					if (!ignoreIds.contains(itemCache.get(i).id)) {
						boolean fit = true;
						for (int k = 0; k < masks.get(j).length(); k++) {
							if (masks.get(j).charAt(k) != Item.ANY_CHAR && itemCache.get(i).answer.charAt(k) != masks.get(j).charAt(k)) {
								fit = false;
								break;
							}
						}
						if (fit) {
							return itemCache.get(i);
						}
					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Places words along one row or column and returns true if it added at least one. At each
	 * start offset the shuffled lengths are tried in order, and the first span that overlaps no
	 * word of the same direction and has a fitting answer is filled.
	 */
	private static boolean addPostSection(Crossword crossword, int type, int line, ItemTable itemDao, ArrayList<Long> ignoreIds, ArrayList<String> notExistantMasks, ArrayList<Item> itemCache, boolean centralSymmetry) {

		// Even lines get no words of their own; their cells are filled only by words of the
		// perpendicular direction.
		if (line % 2 != 1) {
			return false;
		}

		boolean hasNew = false;
		
		int i;
		int offset = 0;
		
		boolean possible = true;
		
		while (possible) {
			
			// Lengths go in steps of two, so the shortest one depends on the offset
			int minLength = Item.MIN_LENGTH;
			// Offset 0 takes even lengths and odd offsets take odd lengths, so every word ends on
			// an odd index; with MIN_LENGTH 3, offset 0 starts at length 4 (ending at 3) and
			// offset 1 at length 3 (also ending at 3).
			if (minLength % 2 != 1 && offset > 0 || minLength % 2 != 0 && offset == 0) {
				minLength++;
			}
			
			// Stops the line once even the shortest length no longer fits before the edge.
			if (minLength > crossword.dimension - offset) {
				possible = false;
				continue;
			}
	
			// dimension / 2 is integer division before ceil runs, so for 11 this gives 5, the
			// middle index.
			int centralLine = (int)Math.ceil(crossword.dimension / 2);
			
			int maxLength = crossword.dimension - offset;
	
			ArrayList<Integer> possibleLengths = new ArrayList<Integer>();
			for (int pl = minLength; pl <= maxLength; pl += 2) {			
				if (centralLine == line && centralSymmetry) {
					// Check if we are in the second half of board (symetry challenge)
					if (offset + pl > Math.floor(crossword.dimension / 2)) {
						// On the middle line under symmetry, a span that crosses the centre is
						// kept only if it is centred on it: for size 11, length 5 at offset 3
						// covers 3..7, because 3 == 5 - 2 and 8 == 5 + 3.
						if (offset == Math.floor(crossword.dimension / 2) - Math.floor(pl / 2) && offset + pl == Math.floor(crossword.dimension / 2) + Math.ceil(pl / 2.0)) {
							possibleLengths.add(pl);
						} else {
							continue;
						}
					} else {
						possibleLengths.add(pl);
					}
				} else {
					possibleLengths.add(pl);
				}
			}
			
			if (possibleLengths.size() == 0) {
				possible = false;
				continue;
			}
			
			// Make sure the length reaching the end of the line is possible as well
			if (possibleLengths.get(possibleLengths.size() - 1) != maxLength) {
				possibleLengths.add(maxLength);
			}
			

			int posX, posY;
			int layout;
			// Rows put the offset on x and the line on y; columns swap the two.
			if (type == CrosswordRandomizer.CURRENT_TYPE_ROW) {
				posX = offset;
				posY = line;
				layout = Item.LAYOUT_ACROSS;
			} else {
				posX = line;
				posY = offset;
				layout = Item.LAYOUT_DOWN;
			}			

			// Shuffle lengths, weighted by the number of answers of each length
			ArrayList<Integer> possibleLengthsShuffled = new ArrayList<Integer>();	
			
			while (possibleLengths.size() > 0) {
				int total = 0;
				for (i = 0; i < possibleLengths.size(); i++) {
					total += Item.LENGTH_COUNT[possibleLengths.get(i)];
				}
				// ball falls in 1..total, or is 0 only when random returns 0; the first length
				// whose running count reaches ball moves to the shuffled list. For example, counts
				// of 100 and 300 put the second length first three times in four.
				int ball = (int)Math.ceil(Math.random() * total);
				
				total = 0;
				for (i = 0; i < possibleLengths.size(); i++) {
					total += Item.LENGTH_COUNT[possibleLengths.get(i)];

					if (ball <= total) {
						possibleLengthsShuffled.add(possibleLengths.get(i));
						possibleLengths.remove(i);
						break;
					}
				}
			}
			
			possibleLengths = possibleLengthsShuffled;
		
						
			for (i = 0; i < possibleLengths.size(); i++) {

				ArrayList<Item> shouldBeRemoved = new ArrayList<Item>();
				ArrayList<Item> symShouldBeRemoved = new ArrayList<Item>();

				int shouldBeRemovedTotalLength = 0;

				// Iterate over currently added 
				for (int j = 0; j < crossword.items.size(); j++) {
					
					// Collects every word of the same direction that owns any cell of the
					// candidate span; words of the other direction are left in place.
					if (layout == Item.LAYOUT_ACROSS) {
						
						// Iterate over each row section					
						for (int c = 0; c < possibleLengths.get(i); c++) {										
							if (crossword.items.get(j).layout == layout && crossword.items.get(j).ownsPosition(offset + c, posY)) {	
								shouldBeRemoved.add(crossword.items.get(j));
								shouldBeRemovedTotalLength += crossword.items.get(j).getLength();
								break;
							}
						}
					}
					
					
					if (layout == Item.LAYOUT_DOWN) {
						
						for (int c = 0; c < possibleLengths.get(i); c++) {										
							if (crossword.items.get(j).layout == layout && crossword.items.get(j).ownsPosition(posX, offset + c)) {
								shouldBeRemoved.add(crossword.items.get(j));
								shouldBeRemovedTotalLength += crossword.items.get(j).getLength();
								break;
							}
						}
					}
				}
				
				// If there's no answer to be removed
				if (shouldBeRemovedTotalLength == 0) {
																				
					for (int j = 0; j < shouldBeRemoved.size(); j++) {
						crossword.removeItem(shouldBeRemoved.get(j));
					}
					
					// Get next word
					ArrayList<String> masks = new ArrayList<String>();
					// getMask describes this span, and getItemFromCache compares it letter by
					// letter, treating ANY_CHAR as a wildcard.
					masks.add(crossword.getMask(posX, posY, layout, possibleLengths.get(i)));
					
					if (!notExistantMasks.contains(masks.get(0))) {
						
						// Obtain new word
						Item newItem = getItemFromCache(masks, ignoreIds, itemCache);
						
						if (newItem == null) {
														
							newItem = itemDao.pickRandom(masks, ignoreIds);
							// The database is consulted only when the cache has no match; a null
							// result records the mask as having no answer, and the next length is
							// tried.
							if (newItem == null) {
								notExistantMasks.add(masks.get(0));
								
								// Recover removed answers
								for (int j = 0; j < shouldBeRemoved.size(); j++) {
									crossword.addItem(shouldBeRemoved.get(j), shouldBeRemoved.get(j).posX, shouldBeRemoved.get(j).posY, shouldBeRemoved.get(j).layout);
								}
								
								continue;
							}
						}
		
						// Add new answer
						crossword.addItem(newItem, posX, posY, layout);
	
						// Recording the id keeps this answer from being picked again, including
						// for the mirrored span below.
						ignoreIds.add(newItem.id);
		
						
						
						// If there's central symmetry, fill the symmetric position as well
						if (centralSymmetry && (centralLine != line || newItem.getLength() + offset < Math.floor(crossword.dimension / 2.0))) {
		
							// Reached when the word needs a mirrored partner: any word off the
							// middle line, or one on it that ends before the centre, such as
							// offset 0 with length 4 for size 11 (4 < 5); a centred word mirrors
							// onto itself.
							Position symPos = crossword.getSymetricPosition(newItem);
		
							// Iterate over all items to find all words that should be removed
							for (int j = 0; j < crossword.items.size(); j++) {
		
								// Words of the same direction that start inside the mirrored span
								// are cleared so that the partner can take their place.
								if (layout == Item.LAYOUT_ACROSS) {
									if (crossword.items.get(j).posX >= symPos.x && crossword.items.get(j).posX < symPos.x + possibleLengths.get(i) && crossword.items.get(j).posY == symPos.y && crossword.items.get(j).layout == layout) {
										symShouldBeRemoved.add(crossword.items.get(j));
									}
								}
								
								if (layout == Item.LAYOUT_DOWN) {
									if (crossword.items.get(j).posX == symPos.x && crossword.items.get(j).posY >= symPos.y && crossword.items.get(j).posY < symPos.y + possibleLengths.get(i) && crossword.items.get(j).layout == layout) {
										symShouldBeRemoved.add(crossword.items.get(j));
									}
								}
							}
		
							for (int j = 0; j < symShouldBeRemoved.size(); j++) {
								crossword.removeItem(symShouldBeRemoved.get(j));
							}						
		
							// Get symetric word
							ArrayList<String> masksToProcess = new ArrayList<String>();
							// The partner's mask uses newItem's length, so both words are the same
							// size.
							masksToProcess.add(crossword.getMask(symPos.x, symPos.y, layout, newItem.getLength()));
							
							Item symNewItem = getItemFromCache(masksToProcess, ignoreIds, itemCache);
							
							if (symNewItem == null) {
								symNewItem = itemDao.pickRandom(masksToProcess, ignoreIds);
							}		
												
							// If there's no item for symetric place, revert changes in crossword
							if (symNewItem == null) {
								
								// remove last item added
								crossword.removeItem(crossword.items.get(crossword.items.size() - 1));
								// The last id is newItem's, added above, so removing it frees that
								// answer for later spans; the loop then moves on to the next
								// length at this offset.
								ignoreIds.remove(ignoreIds.size() - 1);
																
								// Recover removed answers
								for (int j = 0; j < shouldBeRemoved.size(); j++) {
									crossword.addItem(shouldBeRemoved.get(j), shouldBeRemoved.get(j).posX, shouldBeRemoved.get(j).posY, shouldBeRemoved.get(j).layout);
								}
								
								// Recover removed answers
								for (int j = 0; j < symShouldBeRemoved.size(); j++) {
									crossword.addItem(symShouldBeRemoved.get(j), symShouldBeRemoved.get(j).posX, symShouldBeRemoved.get(j).posY, symShouldBeRemoved.get(j).layout);
								}
								
								continue;
								
							} else {
								
								crossword.addItem(symNewItem, symPos.x, symPos.y, layout);
								ignoreIds.add(symNewItem.id);
							}
																														        											
						}
																
						hasNew = true;
		
						// Only one word is placed per offset; after a placement the loop over
						// lengths stops and the offset advances.
						break;
					
					} else {
						// Recover removed answers
						for (int j = 0; j < shouldBeRemoved.size(); j++) {
							crossword.addItem(shouldBeRemoved.get(j), shouldBeRemoved.get(j).posX, shouldBeRemoved.get(j).posY, shouldBeRemoved.get(j).layout);
						}					
					}
				}
			}			
				
			// Offsets run 0, 1, 3, 5, and so on; a start that falls inside an earlier word is
			// rejected by the overlap check, not skipped here.
			if (offset == 0) {
				offset += 1;
			} else {
				offset += 2;
			}
		}
		
		return hasNew;
	}
	
}
