/*
 * Creates the default prices table at version 1 and names it after the database. onUpgrade does
 * nothing, so a higher version leaves the schema as it is.
 */
package com.obrano.catalog.prices;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DefaultPricesDBOpenHelper extends SQLiteOpenHelper {
	
	private final String DB_NAME;
	
	public DefaultPricesDBOpenHelper(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context,name,factory,version);
		DB_NAME = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// priceId is unique, while priceUnit and priceAverage have no declared type.
		String createQuery = "CREATE TABLE " + DB_NAME + " (id integer primary key autoincrement, priceId secondary key unique, priceUnit, priceAverage);";
		
		db.execSQL(createQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
