package com.telravel.loadsofwords.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telravel.loadsofwords.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Defines the structure and handles creation and upgrades for the Item table. */
public class ItemTableDefinition {
	public static final String TABLE_NAME = "item";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_ANSWER = "answer";
	public static final String COLUMN_LENGTH = "length";
	/**
	 * Leaves out length, which is used only for filtering.
	 */
	public static final String [] ALL_COLUMNS = new String[] {
		COLUMN_ID,
		COLUMN_QUESTION,
		COLUMN_ANSWER,
	};
	private static final String TABLE_STRUCTURE_SQL = "CREATE TABLE `" + TABLE_NAME + "` ("
		+ "`" + COLUMN_ID + "` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
		+ "`" + COLUMN_QUESTION + "` TEXT NOT NULL, "
		+ "`" + COLUMN_ANSWER + "` TEXT NOT NULL, "
		+ "`" + COLUMN_LENGTH + "` INTEGER NOT NULL); "
		+ "CREATE INDEX `" + COLUMN_LENGTH + "` ON `" + TABLE_NAME + "` (`" + COLUMN_LENGTH + "`);";
	private static final String TABLE_DROP = "DROP TABLE `" + TABLE_NAME + "`";
	/** Executes all queries for creating the table, and inserts all Item items from the DB init file */
	public static void onCreate(Context context, SQLiteDatabase database) {
		try {
			// Dropping first lets onUpgrade reuse onCreate. On a fresh database the table is
			// absent and the exception is swallowed.
			database.execSQL(TABLE_DROP);
		} catch (Exception ex) {
			// Quietly ignore, no biggie
		}
		// Execute create table structure
		database.execSQL(TABLE_STRUCTURE_SQL);
		
		// Fill with data from the init file (loaded from raw resource and read)
		String insertLine = null;
		// Each line of item_data must be one complete SQL statement.
		InputStream is = context.getResources().openRawResource(R.raw.item_data);
		BufferedReader dataReader = new BufferedReader(new InputStreamReader(is));
		try {
			// Run all the row-creating insert commands (each in a separate line)
			while ((insertLine = dataReader.readLine()) != null) {
				// A SQL error propagates out of onCreate. An IOException ends reading early and
				// keeps the rows already inserted.
				database.execSQL(insertLine);
			}
		} catch (IOException ignored) {
		} finally {
			try {
				dataReader.close();
				is.close();
			} catch (IOException ignored) {
			}
		}
	}
	/** Nukes and creates the table again. */
	public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version change drops and reloads the whole table.
		onCreate(context, database);
	}
}
