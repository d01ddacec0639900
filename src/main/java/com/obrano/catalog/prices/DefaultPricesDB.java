/*
 * Wraps one SQLite table of default prices whose table name is the same string as the database
 * name. open must be called before insert, update, lookup or delete, since those use the database
 * field. getAllDefaultPrices instead asks the helper for a writable database itself. Rows map to
 * DefaultPriceObject through the priceId, priceUnit and priceAverage columns.
 */
package com.obrano.catalog.prices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DefaultPricesDB {
	
	public SQLiteDatabase database;
	
	private final String DB_NAME;
	
	private final DefaultPricesDBOpenHelper dbOpenHelper;
	
	public DefaultPricesDB(Context context,String name) {
		DB_NAME = name;
		dbOpenHelper = new DefaultPricesDBOpenHelper(context,DB_NAME,null,1);
	}
	
	public void open() throws SQLException {
		database = dbOpenHelper.getWritableDatabase();
	}
	
	public void close() {
		if (database != null) {
			database.close();
		}
	}
	
	public void insertDefaultPriceItem(DefaultPriceObject defaultPrice) {
		ContentValues newCon = new ContentValues();
		newCon.put("priceId", defaultPrice.getId());
		newCon.put("priceUnit", defaultPrice.getPrice());
		newCon.put("priceAverage", defaultPrice.getPriceAverage());

		// priceId is unique, so inserting an id that already exists leaves the stored row
		// unchanged; updateDefaultPriceItem is what changes it.
		database.insertWithOnConflict(DB_NAME, null, newCon, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	public void updateDefaultPriceItem(DefaultPriceObject defaultPrice) {
		ContentValues editCon = new ContentValues();
		editCon.put("priceId", defaultPrice.getId());
		editCon.put("priceUnit", defaultPrice.getPrice());
		editCon.put("priceAverage", defaultPrice.getPriceAverage());

		// Matches rows by priceId; an id with no row changes nothing.
		database.update(DB_NAME, editCon, "priceId="+defaultPrice.getId(), null);
	}
	
	/**
	 * Get all default prices
	 */
	public List<DefaultPriceObject> getAllDefaultPrices() { 
		List<DefaultPriceObject> allDefaultPrices = new ArrayList<DefaultPriceObject>(); 

		// Select All Query 
		String selectQuery = "SELECT  * FROM " + DB_NAME; 

		SQLiteDatabase db = dbOpenHelper.getWritableDatabase(); 
		Cursor cursor = db.rawQuery(selectQuery, null); 

		// looping through all rows and adding to list 
		if (cursor.moveToFirst()) { 
			do { 
				DefaultPriceObject defaultPriceObject = new DefaultPriceObject();
				// Indexes 1 to 3 follow the table's column order, after the autoincrement id at
				// index 0. A null priceId would fail in parseInt.
				defaultPriceObject.setId(Integer.parseInt(cursor.getString(1)));//priceId
				defaultPriceObject.setPrice(cursor.getString(2));//priceUnit
				defaultPriceObject.setPriceAverage(cursor.getString(3));//priceAverage
				
				// Adding price to list 
				allDefaultPrices.add(defaultPriceObject); 
			} while (cursor.moveToNext()); 
		} 

		// close cursor 
		cursor.close(); 
		// return price list 
		return allDefaultPrices; 
	}
	
	/**
	 * 
	 * @param id
	 * 
	 * get One DefaultPrice By Id
	 */
	public Cursor getOneDefaultPrice(int id) {
		String q = "select * from " + DB_NAME + " where priceId = ?";// WHERE the column = ?
		// The id is bound as a string argument; the caller owns the returned cursor and must close
		// it.
		Cursor cursor = database.rawQuery(q, new String[] { "" + id });// WHERE the column = VALUE

		return cursor;
	}
	
	/**
	 * 
	 * @param id
	 * 
	 * Delete one default price by id
	 */
	public void deleteDefaultPrice(int id){
		database.delete(DB_NAME, "priceId="+id, null);
	}
	
	/**
	 * 	 
	 * Delete All Default Price
	 */
	public void deleteAllDefaultPrices() {
		// A null where clause deletes every row while keeping the table.
		database.delete(DB_NAME, null, null);
	}
}
