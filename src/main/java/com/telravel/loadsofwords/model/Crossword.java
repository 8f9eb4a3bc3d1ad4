/*
 * Models a square crossword grid: the answer items it holds, the shared Tile objects they cover
 * and the clue numbers shown on start tiles. Adding and removing items keeps the tile grid and the
 * set of used numbers in step. The class also converts a grid to and from JSON for saving, and
 * computes end-of-puzzle stats by comparing the score and multiplier it captured at creation with
 * the best possible values.
 */
package com.telravel.loadsofwords.model;

import android.util.Log;

import com.telravel.loadsofwords.gamestate.GameScore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Crossword {
	public final int dimension;
	/**
	 * Indexed [y][x], row first; a cell with no item is null.
	 */
	public Tile[][] tiles;
	public boolean isPerfect = true;
	public boolean isReady = false;
	public boolean isFinished = false;
	public ArrayList<Item> items = new ArrayList<Item>();
	public ArrayList<Integer> usedOverlayNumbers;
	/**
	 * startingMultiplier and startingScore capture GameScore at construction, so the stats below
	 * measure only what was earned in this crossword.
	 */
	public int startingMultiplier;
	public int highestMultiplier;
	public int highestScore;
	public int startingScore;
	public String tipContent;
	public int tipType;
	
	public Crossword(int dimension) {
		this.dimension = dimension;
		this.tiles = new Tile[dimension][dimension];
		this.usedOverlayNumbers = new ArrayList<Integer>();
		this.startingMultiplier = GameScore.multiplier;
		this.highestMultiplier = GameScore.multiplier;
		this.highestScore = 0;
		this.startingScore = (int)GameScore.totalScore;
		this.tipContent = "";
		this.tipType = Tip.TYPE_NONE;
	}
	
	public boolean isPositionEmpty(int x, int y) {
		for (int i = 0; i < this.items.size(); i++)
			if (this.items.get(i).ownsPosition(x, y)) return false;
		
		return true;
	}
	
	// layout 0 is horizontal, 1 is vertical
	public void addItem(Item i, int posX, int posY, int layout) {
		// Walks from the start cell along the layout, stopping at the answer's length or at the
		// grid edge, and creates any tile that is missing. A tile crossed by two items is shared
		// by both.
		for (int j = (layout == Item.LAYOUT_ACROSS ? posX : posY), l = 0; j < this.dimension && l != i.answer.length(); j++, l++) {
			int x = (layout == Item.LAYOUT_ACROSS ? j : posX);
			int y = (layout == Item.LAYOUT_ACROSS ? posY : j);
			
			if (this.tiles[y][x] == null) this.tiles[y][x] = new Tile(x, y);
			
			// Only the first letter's tile gets a number, and a tile that already has one, from a
			// crossing answer, keeps it.
			if (l == 0 && this.tiles[y][x].numberOverlay.isEmpty()) {
				int nextOverlayNumber = this.getNextOverlayNumber();
				String overlay = "" + nextOverlayNumber;
				this.usedOverlayNumbers.add(nextOverlayNumber);
				this.tiles[y][x].numberOverlay = overlay;
			}
			
			this.tiles[y][x].items.add(i);
		}
		
		i.insert(this, posX, posY, layout);
		this.items.add(i);
	}
	
	public void removeItem(Item i) {
		for (int r = 0; r < this.tiles.length; r++) {
			for (int c = 0; c < this.tiles[r].length; c++) {
				// A tile owned only by this item is removed from the grid; a shared tile just
				// drops this item, matched by id.
				if (this.tiles[r][c] != null && this.tiles[r][c].isOwner(i)) {
					String overlayNumber = this.tiles[r][c].numberOverlay;
					if (this.tiles[r][c].items.size() == 1) this.tiles[r][c] = null;
					else {
						for (int k=0; k<this.tiles[r][c].items.size(); k++)
							if (this.tiles[r][c].items.get(k).id == i.id) this.tiles[r][c].items.remove(k);
					}
					
					// The clue number is released only if no remaining answer starts on this tile,
					// so a crossing answer keeps its number.
					if (!overlayNumber.isEmpty() && (this.tiles[r][c] == null || !this.tiles[r][c].isFirstAnswerTile())) {
						for (int k=0; k<this.usedOverlayNumbers.size(); k++)
							if (this.usedOverlayNumbers.get(k).toString().equals(overlayNumber)) {
								this.usedOverlayNumbers.remove(k);
								break;
							}
						
						if (this.tiles[r][c] != null) this.tiles[r][c].numberOverlay = "";
					}
				}
			}
		}
		
		this.items.remove(i);
	}
	
	/**
	 * Returns the smallest positive number not in use, so numbers freed by removeItem are reused:
	 * with {1, 2, 4} used, it returns 3.
	 */
	private int getNextOverlayNumber() {
		int i = 1;
		while (this.usedOverlayNumbers.contains(i)) i++;
		
		return i;
	}
	
	public char getCorrectChar(int x, int y) {
		ArrayList<Item> owners = this.getOwners(x, y);
		char c;
		
		// The letter is read from the first owner, at the cell's offset from that item's start; a
		// cell with no owner gives ANY_CHAR.
		if (owners.size() > 0) {
			switch (owners.get(0).layout) {
				case Item.LAYOUT_ACROSS:
					c = owners.get(0).answer.charAt(x - owners.get(0).posX);
					break;
				case Item.LAYOUT_DOWN:
					c = owners.get(0).answer.charAt(y - owners.get(0).posY);
					break;
				default:
					c = Item.ANY_CHAR;
					break;
			}
		} else c = Item.ANY_CHAR;
		
		return c;
	}
	
	/**
	 * Builds a string of the known letters along a run: across from (2,0) with length 3 it reads
	 * cells (2,0), (3,0) and (4,0), and a cell with no owner adds ANY_CHAR.
	 */
	public String getMask(int x, int y, int layout, int length) {
		String mask = "";
		int i=0, j=x, k=y;
		while (i<length) {
			mask += this.getCorrectChar(j, k);
			if (layout == Item.LAYOUT_ACROSS) j++;
			else k++;
			
			i++;
		}
		
		return mask;
	}
	
	public ArrayList<Item> getOwners(int x, int y) {
		ArrayList<Item> owners = new ArrayList<Item>();
		for (int i = 0; i < this.items.size(); i++) {
			Item it = this.items.get(i);
			if (it.ownsPosition(x, y)) {
				owners.add(it);
				// The search stops once two owners are found, so the list never holds more than
				// two.
				if (owners.size() == 2) return owners;
			}
		}
		
		return owners;
	}
	
	/**
	 * Mirrors the item through the grid centre and returns where the mirrored item would start.
	 * With dimension 15, an across item of length 5 at (2,3) gives (15-2-5, 15-3-1) = (8,11); its
	 * last cell (6,3) maps to (8,11), the new first cell.
	 */
	public Position getSymetricPosition(Item i) {
		return new Position(
			this.dimension - i.posX - (i.layout == Item.LAYOUT_ACROSS ? i.getLength() : 1),
			this.dimension - i.posY - (i.layout == Item.LAYOUT_DOWN ? i.getLength() : 1)
		);
	}
	
	public JSONObject serialize() {
		JSONObject json = new JSONObject();
		try {
			json.put("dimension", this.dimension);
			json.put("isReady", this.isReady);
			json.put("startingMultiplier", this.startingMultiplier);
			json.put("highestMultiplier", this.highestMultiplier);
			json.put("highestScore", this.highestScore);
			json.put("startingScore", this.startingScore);
			json.put("isPerfect", this.isPerfect);
			json.put("tipContent", this.tipContent);
			json.put("tipType", this.tipType);
			
			JSONArray jaOverlays, jaItems, jaTiles, jaTilesRow;
			jaOverlays = new JSONArray();
			for (int i=0; i<this.usedOverlayNumbers.size(); i++) jaOverlays.put(this.usedOverlayNumbers.get(i));
			
			jaItems = new JSONArray();
			for (int i=0; i<this.items.size(); i++) jaItems.put(this.items.get(i).serialize());
			
			jaTiles = new JSONArray();
			for (int i=0; i<this.tiles.length; i++) {
				jaTilesRow = new JSONArray();
				// Empty cells are written as JSON null so that every row keeps its full width and
				// cells keep their column on reload.
				for (int j=0; j<this.tiles[i].length; j++)
					if (this.tiles[i][j] != null) jaTilesRow.put(this.tiles[i][j].serialize());
					else jaTilesRow.put(JSONObject.NULL);
				
				jaTiles.put(jaTilesRow);
			}
			
			json.put("usedOverlayNumbers", jaOverlays);
			json.put("items", jaItems);
			json.put("tiles", jaTiles);
		} catch (JSONException e) {
			json = null;
		}
		
		return json;
	}
	
	public static Crossword unserialize(JSONObject json) {
		Crossword crosswordInstance;
		JSONArray jaOverlays, jaItems, jaTiles, jaTilesRow;
		try {
			crosswordInstance = new Crossword(json.getInt("dimension"));
			crosswordInstance.isReady = json.getBoolean("isReady");
			// A missing isPerfect is read as false.
			crosswordInstance.isPerfect = json.optBoolean("isPerfect", false);
			crosswordInstance.startingMultiplier = json.getInt("startingMultiplier");
			crosswordInstance.highestMultiplier = json.getInt("highestMultiplier");
			crosswordInstance.highestScore = json.getInt("highestScore");
			crosswordInstance.startingScore = json.getInt("startingScore");
			
			jaOverlays = json.getJSONArray("usedOverlayNumbers");
			for (int i=0; i<jaOverlays.length(); i++) crosswordInstance.usedOverlayNumbers.add(jaOverlays.getInt(i));
			
			jaItems = json.getJSONArray("items");
			for (int i=0; i<jaItems.length(); i++) crosswordInstance.items.add(Item.unserialize(jaItems.getJSONObject(i), crosswordInstance));
			
			jaTiles = json.getJSONArray("tiles");
			for (int i=0; i<jaTiles.length(); i++) {
				jaTilesRow = jaTiles.getJSONArray(i);
				for (int j=0; j<jaTilesRow.length(); j++) {
					if (jaTilesRow.isNull(j)) crosswordInstance.tiles[i][j] = null;
					else crosswordInstance.tiles[i][j] = Tile.unserialize(jaTilesRow.getJSONObject(j), crosswordInstance);
				}
			}
			
			// Items are rebuilt before the tiles, so each item's tile array is then pointed at the
			// grid's Tile objects, at the same cells addItem used, making item and grid share one
			// instance per cell.
			for (int i=0; i<crosswordInstance.items.size(); i++) {
				for (int j=0; j<crosswordInstance.items.get(i).answer.length(); j++) {
					if (crosswordInstance.items.get(i).layout == Item.LAYOUT_ACROSS)
						crosswordInstance.items.get(i).tiles[j] = crosswordInstance.tiles[crosswordInstance.items.get(i).posY][crosswordInstance.items.get(i).posX + j];
					else 
						crosswordInstance.items.get(i).tiles[j] = crosswordInstance.tiles[crosswordInstance.items.get(i).posY + j][crosswordInstance.items.get(i).posX];
				}
			}
		} catch (JSONException e) {
			Log.d(Crossword.class.getName(), "unserialize: " + e.getMessage());
			return null;
		}
		
		// The tip fields are read in a separate step: if they are missing, the crossword is still
		// returned, with the constructor's empty tip and TYPE_NONE for any field not read.
		try {
			crosswordInstance.tipContent = json.getString("tipContent");
			crosswordInstance.tipType = json.getInt("tipType");
		} catch (JSONException e) {
			Log.d(Crossword.class.getName(), "unserialize: " + e.getMessage());
			return crosswordInstance;
		}
		
		return crosswordInstance;
	}
	
	public int getStatHighestMultiplierValue() {
		return this.highestMultiplier;
	}
	
	public float getStatHighestMultiplierPercent() {
		int potential = 0, value;
		// The best possible multiplier is the start plus one per item, capped at 100. Start 1 with
		// 9 items gives 10; a highest of 5 gives 5/10*100 = 50.0, then *100, rounding and integer
		// division by 100 give 50.
		potential = Math.min(this.startingMultiplier + this.items.size(), 100);
		value = Math.round((this.highestMultiplier / (float)potential * 100) * 100) / 100;
		
		return value;
	}
	
	public int getStatHighestScoreValue() {
		return this.highestScore;
	}
	
	public float getStatHighestScorePercent() {
		int potentialMultiplier = 0, maxLength = 0, value;
		// The best single-item score is the longest answer times the multiplier reachable on the
		// last item. Start 1, 9 items and a longest answer of 7 give 7*9 = 63; a highest score of
		// 21 gives 33.33, which becomes 33.
		potentialMultiplier = Math.min(this.startingMultiplier + this.items.size() - 1, 100);
		for (int i=0; i<this.items.size(); i++) maxLength = Math.max(maxLength, this.items.get(i).answer.length());
		maxLength *= potentialMultiplier;
		value = Math.round((this.highestScore / (float)maxLength * 100) * 100) / 100;
		
		return value;
	}
	
	public int getStatEarnedScoreValue() {
		return (int)(GameScore.totalScore - this.startingScore);
	}
	
	public float getStatEarnedScorePercent() {
		int potential = 0, currentMultiplier = this.startingMultiplier, value;
		// The potential assumes items solved from shortest to longest (lengths 3 to 15), with the
		// multiplier rising by one after each and capped at 100. Start 2 with lengths 3 and 5
		// gives 3*2 + 5*3 = 21; 14 points earned gives 66.67, which becomes 66 after the integer
		// division by 100.
		for (int i=3; i<=15; i++)
			for (int j=0; j<this.items.size(); j++)
				if (this.items.get(j).answer.length() == i) {
					potential += this.items.get(j).answer.length() * currentMultiplier;
					currentMultiplier = Math.min(currentMultiplier + 1, 100);
				}
		value = Math.round(((GameScore.totalScore - this.startingScore) / (float)potential * 100) * 100) / 100;
		
		return value;
	}
}
