package com.telravel.loadsofwords.db;

import static com.telravel.loadsofwords.db.ItemTableDefinition.COLUMN_ANSWER;
import static com.telravel.loadsofwords.db.ItemTableDefinition.COLUMN_ID;
import static com.telravel.loadsofwords.db.ItemTableDefinition.COLUMN_LENGTH;
import static com.telravel.loadsofwords.db.ItemTableDefinition.TABLE_NAME;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.telravel.loadsofwords.model.Item;

import java.util.ArrayList;

/** Item DB management and querying handler.
 * Provides methods for creating, querying and modifying rows of data in the Item table
 */
public class ItemTable {
	private SQLiteDatabase db; // Writable SQLite database based on our helper
	private CrosswordDatabaseHelper helper;	// Helper used to load attributes
	/**
	 * Rows fetched by pickItemCache. Its offset range assumes Item.TOTAL_COUNT is at least this
	 * large.
	 */
	private static final int ITEM_CACHE_SIZE = 50000;
	
	/**
	 * Create a new ItemTable instance
	 * @param context
	 */
	public ItemTable(Context context) {
		helper = new CrosswordDatabaseHelper(context);
	}
	
	/**
	 * Opens the database for writing
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {
		// Must be called before any query; db stays null until then.
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Closes the open database, freeing any resources
	 */
	public void close() {
		helper.close();
	}
	
	/**
	 * Picks a random item
	 * @param masks Word masks which the item must match, meaning that a word of the same length and same character layout, where individual chars behave as wildcards (_)
	 * @param ignoreIds Ids of items which must not be picked
	 * @return An Item model representing the item from database, null if no match found
	 */
	public Item pickRandom(ArrayList<String> masks, ArrayList<Long> ignoreIds) {
		// Builds the id exclusion list, e.g. ids 3 and 17 give "(3,17)". An empty list gives "()",
		// which SQLite accepts and which excludes nothing.
		String notInContents = "(";
		boolean first = true;
		for (long i : ignoreIds) {
			if (!first) {
				notInContents = notInContents + ",";
			} else {
				first = false;
			}
			// Ids are longs, so they are concatenated directly; only masks go through bind
			// arguments.
			notInContents = notInContents + i;
		}
		notInContents = notInContents + ")";
		
		String inContents = "(";
		String selectContents = " AND (";
		ArrayList<String> selectArgs = new ArrayList<String>();
		first = true;
		boolean lazySelect = true;
		for (String mask : masks) {
			if (first) {
				first = false;
			} else {
				inContents = inContents + ",";
				selectContents = selectContents + " OR ";
			}
			// Find out if this is a lazy query (meaning it's comprised solely of wildcards), as long query may fail on such extreme conditions
			boolean lazy = true;
			for (int i=0; i<mask.length(); i++) {
				// Break on first non-wildcard
				if (mask.charAt(i) != Item.ANY_CHAR) {
					lazy = false;
					break;
				}
			}
			// Every mask contributes its length, even an all-wildcard one, so the length filter
			// always applies.
			inContents = inContents + mask.length();
			if (!lazy) {
				selectContents = selectContents + "`" + COLUMN_ANSWER + "` LIKE ?";
				// In LIKE, '_' matches exactly one character, so the mask also fixes the answer's
				// length.
				selectArgs.add(mask);
				lazySelect = false;
			} else {
				// An all-wildcard mask stands for any answer of its length.
				selectContents = selectContents + "`" + COLUMN_LENGTH + "` = ?";
				selectArgs.add(String.valueOf(mask.length()));
			}
		}
		inContents = inContents + ")";
		selectContents = selectContents + ")";
		// With masks "_a_" and "b__" the query is length IN (3,3) AND (answer LIKE ? OR answer
		// LIKE ?) with both masks as arguments. If every mask is all wildcards, the group is
		// dropped.
		if (lazySelect) {
			selectContents = "";
			selectArgs.clear();
		}
		Item result = null;
		// With no masks the length list is "()", so nothing matches and null is returned.
		String rawQuery = "SELECT * FROM `" + TABLE_NAME + "` WHERE `" + COLUMN_LENGTH + "` IN " + inContents + " " + selectContents + " AND `" + COLUMN_ID + "` NOT IN " + notInContents + " ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = db.rawQuery(rawQuery, selectArgs.toArray(new String[0]));
		if (cursor.moveToFirst() && ! cursor.isAfterLast()) {
			result = cursorToModel(cursor);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Fast way of retrieving a bunch of items from a random offset
	 * @return An item subset for caching purposes
	 */
	public ArrayList<Item> pickItemCache() {
		// Example: TOTAL_COUNT 120000 gives an offset in [0, 70000), then 50000 consecutive rows.
		// There is no ORDER BY, so the block follows table order.
		int offset = (int)(Math.random() * (Item.TOTAL_COUNT - ITEM_CACHE_SIZE));
		String rawQuery = "SELECT * FROM `" + TABLE_NAME + "` LIMIT " + ITEM_CACHE_SIZE + " OFFSET " + offset;
		ArrayList<Item> result = new ArrayList<Item>();
		Cursor cursor = db.rawQuery(rawQuery, null);
		if (cursor.moveToFirst()) {
			Item item;			
			// Goose through the results
			while ( ! cursor.isAfterLast()) {
				item = cursorToModel(cursor);
				cursor.moveToNext();
				result.add(item);
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Retreives the shortest answer length in the database
	 * @return Shortest answer length, or 0 if no match is found
	 */
	public int getAnswerMinLength() {
		int result = 0;
		String rawQuery =  "MIN(`" + COLUMN_LENGTH + "`)";
		Cursor cursor = db.query(TABLE_NAME, new String[] {rawQuery}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Goose through the results (should be just one)
			while ( ! cursor.isAfterLast()) {
				result = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Retreives the longest answer length in the database
	 * @return Longest answer length, or 0 if no match is found
	 */
	public int getAnswerMaxLength() {
		int result = 0;
		String rawQuery = "MAX(`" + COLUMN_LENGTH + "`)";
		Cursor cursor = db.query(TABLE_NAME, new String[] {rawQuery}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Goose through the results (should be just one)
			while ( ! cursor.isAfterLast()) {
				result = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Counts the number of items with the given answer length
	 * @return
	 */
	public int getLengthCount(int chars) {
		int result = 0;
		String rawQuery = "COUNT(*)";
		// chars is an int, so it is concatenated into the where clause.
		Cursor cursor = db.query(TABLE_NAME, new String[] {rawQuery}, "`" + COLUMN_LENGTH + "`=" + chars, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Goose through the results (should be just one)
			while ( ! cursor.isAfterLast()) {
				result = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Counts the total number of items in the DB
	 * @return
	 */
	public int getTotalCount() {
		int result = 0;
		String rawQuery = "COUNT(*)";
		Cursor cursor = db.query(TABLE_NAME, new String[] {rawQuery}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Goose through the results (should be just one)
			while ( ! cursor.isAfterLast()) {
				result = cursor.getInt(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/** 
	 * Converts the current pointed row from the cursor to an Item model
	 * @param cursor Cursor pointing to a row in the database
	 * @return Item model if successful
	 */
	private Item cursorToModel(Cursor cursor) {
		// Reads columns 0 to 2, which under SELECT * are _id, question and answer in table
		// definition order. Reordering the CREATE TABLE changes what lands in Item.
		return new Item(
			cursor.getLong(0),
			cursor.getString(1),
			cursor.getString(2));
	}
}
