package com.telravel.loadsofwords.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Contains static database definitions for creating a new database for the application. */
public class CrosswordDatabaseHelper extends SQLiteOpenHelper{
	/**
	 * When this differs from the stored version, SQLiteOpenHelper calls onUpgrade, which rebuilds
	 * the item table from the raw data file.
	 */
	public static final int DATABASE_VERSION = 34;
    public static final String DATABASE_NAME = "crossword.db";
	private Context context;
	/**
	 * Creates a new instance of the helper class
	 * @param context Context to be used for reading in resources for the database creation
	 */
	public CrosswordDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Kept so onCreate and onUpgrade can open the raw resource.
		this.context = context;
	}
	/**
	 * Creates a new instance of the helper class
	 * @param context Context to be used for reading in resources for the database creation
	 */
	public CrosswordDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	/** Called when the database is created */
	@Override
	public void onCreate(SQLiteDatabase db) {
		ItemTableDefinition.onCreate(context, db);
	}
	/** Called when the database needs to be upgraded */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change takes the same full rebuild; oldVersion and newVersion are not
		// consulted.
		ItemTableDefinition.onUpgrade(context, db, oldVersion, newVersion);
	}
}
