/*
 * Creates the search-item table the first time the database is opened. The table takes the
 * database's own name, and its column order fixes the cursor indices 1–6 that DBConnector reads.
 */
package com.obrano.catalog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * this override utility class for open or create DB 
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private String DB_NAME;
	
	
	public DBOpenHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
		super( context, name, factory, version );
		this.DB_NAME = name;
	}
           

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// word is unique, so inserting a word that already exists conflicts; DBConnector's insert
		// ignores that row.
		String createQuery = "CREATE TABLE " + DB_NAME + " (id integer " +
				"primary key autoincrement, word secondary key unique, pages, word_pl, firstPage, pagesNr, offset);";
		sqLiteDatabase.execSQL(createQuery);
		
	}

	/**
	 * With an empty upgrade, raising the version leaves existing tables and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		
	}

	
}
