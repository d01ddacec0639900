package com.obrano.catalog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obrano.catalog.objects.SearchItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Manage SQLite DB for index content ( search items )
 */
public class DBConnector {

	/**
	 * Used both as the database file name and as the table name inside it.
	 */
	private final String DB_NAME;
	public  SQLiteDatabase database;
	private final DBOpenHelper dbOpenHelper;



	public DBConnector(Context context, String DB_NAME) {
		this.DB_NAME = DB_NAME;
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, null, 1);
	}


	/**
	 * Open the DB for reading or writing
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbOpenHelper.getWritableDatabase();
		// Sets the collation used by COLLATE LOCALIZED in getOneSearchItem to French rules.
		database.setLocale(Locale.FRANCE);
	}


	/**
	 * Close the DB
	 */
	public void close()
	{
		if(database !=null)
			database.close();
	}
	

	/**
	 * Insert a search item to the DB
	 * @param searchItem
	 */
	public void insertSearchItem(SearchItem searchItem)
	{
		ContentValues newCon = new ContentValues();
		newCon.put("word",  searchItem.getWord());
		newCon.put("pages",  searchItem.getPages());
		newCon.put("word_pl",  searchItem.getWordPl());
		newCon.put("firstPage",  searchItem.getFirstPage());
		newCon.put("pagesNr",  searchItem.getPagesNr());
		newCon.put("offset",  searchItem.getOffset());

		// word is unique, so a duplicate word is silently dropped and the first row is kept.
		database.insertWithOnConflict(DB_NAME, null, newCon, SQLiteDatabase.CONFLICT_IGNORE);	

	}

	/**
	 * Update a particular search item in the DB
	 * @param searchItem
	 */
	public void updateSearchItem(SearchItem searchItem)
	{
		ContentValues editCon = new ContentValues();
		editCon.put("word", searchItem.getWord());
		editCon.put("pages", searchItem.getPages());	
		editCon.put("word_pl", searchItem.getWordPl());
		editCon.put("firstPage", searchItem.getFirstPage());
		editCon.put("pagesNr", searchItem.getPagesNr());
		editCon.put("offset", searchItem.getOffset());

		// Matches by word, so an item whose word changed updates no row.
		database.update(DB_NAME, editCon, "word=?", new String[] { searchItem.getWord() });

	}

	/**
	 * Get search items results for a particular word name from the DB
	 * @param searchWord
	 * @return
	 */
	public List<SearchItem> getSearchResults(String searchWord) {

		List<SearchItem> resultsList = new ArrayList<SearchItem>();
		// Prefix match: "cha" finds "chaise" and "chat". sqlEscapeString quotes the value and
		// doubles single quotes, but % and _ in the input still act as LIKE wildcards.
		String selectQuery = "SELECT * FROM " + DB_NAME + " WHERE word LIKE " + DatabaseUtils.sqlEscapeString(searchWord + "%");	
		
		// Uses the helper directly, so this works without a prior open().
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);    // collect words found

		// loop and add data
		if (cursor.moveToFirst()) {
			do {
				SearchItem searchItem = new SearchItem();
				// Index 0 is the id; indexes 1 to 6 follow the column order in
				// DBOpenHelper.onCreate.
				searchItem.setWord(cursor.getString(1));
				searchItem.setPages(cursor.getString(2));
				searchItem.setWordPl(cursor.getString(3));
				searchItem.setFirstPage(cursor.getInt(4));
				searchItem.setPagesNr(cursor.getInt(5));
				searchItem.setOffset(cursor.getInt(6));

				resultsList.add(searchItem);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return resultsList;
	}

	/**
	 * Get all the DB content ( all search items )
	 * @return
	 */
	public List<SearchItem> getAllSearchItems()
	{
		List<SearchItem> searchItemList = new ArrayList<SearchItem>();
		String selectQuery = "SELECT  * FROM " + DB_NAME;
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping and add data
		if (cursor.moveToFirst()) {
			do {

				SearchItem searchItem = new SearchItem();
				searchItem.setWord(cursor.getString(1));
				searchItem.setPages(cursor.getString(2));
				searchItem.setWordPl(cursor.getString(3));
				searchItem.setFirstPage(cursor.getInt(4));
				searchItem.setPagesNr(cursor.getInt(5));
				searchItem.setOffset(cursor.getInt(6));


				searchItemList.add(searchItem);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return searchItemList;
	}

	/**
	 * Get a particular search item cursor from the DB
	 * @param word
	 * @return
	 */
	public Cursor getOneSearchItem(String word)
	{

		word = word.replaceAll("'", "'");

		String q = "select * from " + DB_NAME + " where word = ? COLLATE LOCALIZED";
		// Needs open() first; the caller must close the returned cursor.
		Cursor cursor = database.rawQuery(q, new String[] { word });

		return cursor;
	}

	/**
	 * Delete a particular search item in the DB
	 * @param word
	 */
	public void deleteSearchItem(String word)
	{
		database.delete(DB_NAME, "word = ?", new String[] { word });
	}

	/**
	 * Delete all search items in the DB
	 */
	public void deleteAllSearchItems()
	{
		// Removes every row but keeps the table.
		database.delete(DB_NAME, null , null);
	}

}
