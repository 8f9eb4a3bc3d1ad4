/*
 * Holds one clue and its answer as placed in a crossword. insert records the position and
 * direction and links each answer cell to the grid's Tile, and the solve and fill checks then read
 * letters through those tiles. The static fields hold length statistics and bounds that the
 * randomizer reads. serialize and unserialize turn the placement into JSON and back, and
 * unserialize rebuilds the tile links through insert.
 */
package com.telravel.loadsofwords.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Item {
		
	/**
	 * Indexed by answer length; the randomizer reads entries up to the grid size, so the array
	 * must be longer than the grid size.
	 */
	public static int[] LENGTH_COUNT;	
	public static int TOTAL_COUNT;
	
	public static int MIN_LENGTH;
	public static int MAX_LENGTH;
	
	public static final char ANY_CHAR = '_';
		
	public static final int LAYOUT_ACROSS = 0;
	public static final int LAYOUT_DOWN = 1;	
		
	public final long id;
	public final String question;
	public final String answer;
	
	/**
	 * Filled by insert; until then the entries are null, so isTipped, isSolved, isFilled and
	 * isCrossing need insert to have run first.
	 */
	public Tile[] tiles;
	
	public Crossword crossword;
			
	public int posX;
	public int posY;

	public int layout;
	
	public int scoreDividers = 1;
	
	public boolean isSolvedHandled = false;
	
	public Item(long id, String question, String answer) {
		this.id = id;
		this.question = question;
		this.answer = answer;
		
		tiles = new Tile[answer.length()];
	}
	
	public boolean ownsPosition(int posX, int posY) {
		// For example, an across item at (2,3) of length 4 owns x 2..5 on row 3 only.
		return layout == Item.LAYOUT_ACROSS && this.posX <= posX && posX < this.posX + answer.length() && this.posY == posY
				|| layout == Item.LAYOUT_DOWN && this.posY <= posY && posY < this.posY + answer.length() && this.posX == posX;
	}
	
	public void insert(Crossword crossword, int posX, int posY, int layout) {
		this.crossword = crossword;
		this.posX = posX;
		this.posY = posY;
		this.layout = layout;

		// Link each tile used by this item
		for (int i = 0; i < answer.length(); i++) {						
			if (this.layout == Item.LAYOUT_ACROSS) {
				// The grid's tiles are indexed [y][x], so across steps along the second index.
				tiles[i] = crossword.tiles[this.posY][this.posX + i];
			} else {							
				tiles[i] = crossword.tiles[this.posY + i][this.posX];
			}
		}
	}
	
	public boolean isTipped() {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i].isTipped) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSolved() {
		for (int i = 0; i < tiles.length; i++) {
			// A tile counts as correct if it equals the answer char, or if it holds the base Latin
			// letter for one of the listed accented answer letters, with Z covering two of them;
			// this lets input without diacritics solve the answer.
			if (!(tiles[i].letter == 'A' && answer.charAt(i) == '\u0104') &&
				!(tiles[i].letter == 'C' && answer.charAt(i) == '\u0106') &&
				!(tiles[i].letter == 'E' && answer.charAt(i) == '\u0118') &&
				!(tiles[i].letter == 'L' && answer.charAt(i) == '\u0141') &&
				!(tiles[i].letter == 'N' && answer.charAt(i) == '\u0143') &&
				!(tiles[i].letter == 'O' && answer.charAt(i) == '\u00D3') &&
				!(tiles[i].letter == 'S' && answer.charAt(i) == '\u015A') &&
				!(tiles[i].letter == 'Z' && (answer.charAt(i) == '\u017B' || answer.charAt(i) == '\u0179')) &&
				tiles[i].letter != answer.charAt(i)) {
				return false;				
			}
		}
		return true;
	}	
	
	public boolean isFilled() {
		for (int i = 0;i < tiles.length; i++) {
			// ' ' is the Tile default and marks an empty cell.
			if (tiles[i].letter == ' ') {
				return false;
			}
		}
		return true;
	}
	
	public int getLength() {		
		return answer.length();
	}		
	
	public boolean isCrossing(Item item) {		
		for (int i = 0; i < item.tiles.length; i++) {
			for (int j = 0; j < tiles.length; j++) { 
				if (item.tiles[i].x == tiles[j].x && item.tiles[i].y == tiles[j].y) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int getCrossesCount() {
		int count = 0;
		for (int i = 0; i < crossword.items.size(); i++) {
			// Ids tell items apart, so the item itself is skipped and each other item that shares
			// a cell is counted once.
			if (crossword.items.get(i).id != id && isCrossing(crossword.items.get(i))) {
				count++;
			}
		}
		return count;
	}
	
	public void fillCorrectChars() {				
		for (int i = 0; i < tiles.length; i++) {
			tiles[i].letter = answer.charAt(i);
		}
	}
	
	public JSONObject serialize() {
		JSONObject jo = new JSONObject();	
		try {
			jo.put("id", id);
			jo.put("question", question);
			jo.put("answer", answer);
			jo.put("posX", posX);
			jo.put("posY", posY);
			jo.put("layout", layout);
			jo.put("scoreDividers", scoreDividers);
			jo.put("isSolvedHandled", isSolvedHandled);
		} catch (JSONException e) {
			// A failed put yields null instead of a partial object.
			jo = null;
		}		
		return jo;
	}
	
	public static Item unserialize(JSONObject jo, Crossword crossword) {
		Item item = null;
		try {
			item = new Item(jo.getLong("id"), jo.getString("question"), jo.getString("answer"));
			// insert relinks the tiles, so crossword.tiles must already exist; when scoreDividers
			// is absent from the data it stays 1.
			item.insert(crossword, jo.getInt("posX"), jo.getInt("posY"), jo.getInt("layout"));
			item.isSolvedHandled = jo.getBoolean("isSolvedHandled");
			item.scoreDividers = jo.optInt("scoreDividers", 1);
		} catch (JSONException e) {
			Log.d(Item.class.getName(), "unserialize: " + e.getMessage());
			item = null;
		}		
		return item;			
	}		
}
