/*
 * Represents one grid cell: its coordinates, the letter typed or revealed, a tip flag, a number
 * label, and the items whose answers pass through it. The solve checks ask those items, so a cell
 * counts as solved when any of its words is solved. serialize stores items by id and unserialize
 * looks them up in crossword.items, so items must be restored before tiles.
 */
package com.telravel.loadsofwords.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tile {	
		
	public int x;
	public int y;
			
	public boolean isTipped = false;
	
	public char letter = ' ';	
	
	public String numberOverlay;
	
	public ArrayList<Item> items;

	public Tile(int x, int y) {
		this.x = x;		
		this.y = y;
				
		items = new ArrayList<Item>();
		
		numberOverlay = "";
	}

	public boolean isOwner(Item item) {
		if (item != null) {
			for (int i = 0; i < items.size(); i++) {
				// Items are matched by id, not by identity.
				if (items.get(i).id == item.id) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	public boolean isSolved() {
		for (int i = 0; i < items.size(); i++) {
			// Because the check sits inside the loop, isTipped makes the tile solved only when at
			// least one item passes through it.
			if (items.get(i).isSolved() || isTipped) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSolvedWrong() {
		for (int i = 0; i < items.size(); i++) {
			// The tile is wrong when any word through it is completely filled but not solved.
			if (items.get(i).isFilled() && !items.get(i).isSolved()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSolvedHandled() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSolvedHandled) {
				return true;
			}
		}
		return false;
	}
		
	public boolean isFirstAnswerTile() {		
		for (int i = 0; i < items.size(); i++) {
			// True when this cell is the start cell of some word.
			if (items.get(i).posX == x && items.get(i).posY == y) {				
				return true;
			}
		}
		return false;
	}
	
	public JSONObject serialize() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("numberOverlay", numberOverlay);
			jo.put("letter", letter);
			jo.put("x", x);
			jo.put("y", y);
			jo.put("isTipped", isTipped);
			
			JSONArray jaItems = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				jaItems.put(items.get(i).id);
			}
			jo.put("items", jaItems);
			
		} catch (JSONException e) {
			
			jo = null;
		}		
		return jo;
	}

	public static Tile unserialize(JSONObject jo, Crossword crossword) {
		Tile tile;
		try {
			tile = new Tile(jo.getInt("x"), jo.getInt("y"));
			tile.numberOverlay = jo.getString("numberOverlay");
			tile.letter = (char)jo.getInt("letter");
			tile.isTipped = jo.getBoolean("isTipped");
			
			JSONArray jaItems = jo.getJSONArray("items");
			for (int i = 0; i < jaItems.length(); i++) {
				long findId = jaItems.getLong(i);
				// Ids that are not found in crossword.items are dropped without any error.
				for (int j = 0; j < crossword.items.size(); j++) {
					if (findId == crossword.items.get(j).id) {
						tile.items.add(crossword.items.get(j));
					}
				}				
			}
			
		} catch (JSONException e) {
			Log.d(Tile.class.getName(), "unserialize: " + e.getMessage());
			tile = null;
		}		
		return tile;
	}
}
