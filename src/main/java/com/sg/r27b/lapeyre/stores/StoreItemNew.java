/*
 * Holds one store's data, read from a database row by getStoreFromCursor and passed around as
 * Serializable. Setters convert raw column strings: the code goes through Integer.parseInt,
 * coordinates through Double.parseDouble with a 0.0 fallback, and the stock and drive flags
 * through Boolean.parseBoolean. setDistance has to run after the coordinates are set, since it
 * measures from them to a given location and stores a two-decimal kilometre string. The title and
 * denomination accessors share one field.
 */
package com.sg.r27b.lapeyre.stores;

import android.database.Cursor;
import android.location.Location;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StoreItemNew implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public StoreItemNew(){
		
		
	}
	

	/**
	 * Boxed, so it stays null until setCode runs.
	 */
	private Integer code;
	private String ville;
	private String codePostal;
	private String heuresPros;
	private String ouverturesExceptionnelles;
	private String infosVoiture;
	private  String infosTransport;
	

	private String denomination;
	private double latitude;
	private double longitude;
	private String adresse1;
	private String adresse2;
	private String telephone;
	private String fax;
	private String distance;
	private String heuresParticuliers;
	private boolean stock;
	private  boolean drive;
	
	
	
	
	
	/**
	 * Parses the numeric code; a non-numeric string throws NumberFormatException, which
	 * getStoreFromCursor does not catch.
	 */
	public void setCode(String code) {
		
		this.code = Integer.parseInt(code);
	}
	public Integer getCode() {
		return code;
	}
	
	public String getVille() {
		return ville;
	}
	public String getCodePostal() {
		return codePostal;
	}
	public String getHeuresPros() {
		return heuresPros;
	}
	public String getOuverturesExceptionnelles() {
		return ouverturesExceptionnelles;
	}
	public String getInfosVoiture() {
		return infosVoiture;
	}
	public String getInfosTransport() {
		return infosTransport;
	}
	public void setVille(String ville) {
		this.ville = ville;
	}
	public void setCodePostal(String codePostal) {
		this.codePostal = codePostal;
	}
	public void setHeuresPros(String heuresPros) {
		this.heuresPros = heuresPros;
	}
	public void setOuverturesExceptionnelles(String ouverturesExceptionnelles) {
		this.ouverturesExceptionnelles = ouverturesExceptionnelles;
	}
	public void setInfosVoiture(String infosVoiture) {
		this.infosVoiture = infosVoiture;
	}
	public void setInfosTransport(String infosTransport) {
		this.infosTransport = infosTransport;
	}
	
	
	/**
	 * Same field as getDenomination and setDenomination; the detail screen reads the store name
	 * through this alias.
	 */
	public String getTitle2() {
		return this.denomination;
	}

	public void setTitle2(String title2) {
		this.denomination = title2;
	}
	

	public double getGpslat() {
		return this.latitude;
	}

	/**
	 * Text that is not a number stores 0.0 instead of throwing, so the row still loads but places
	 * the store at latitude 0.
	 */
	public void setGpslat(String gpslat) {
		try {
			this.latitude = Double.parseDouble(gpslat);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.latitude = 0.0;
		}
	}

	public double getGpslong() {
		return this.longitude;
	}

	/**
	 * Same fallback as setGpslat: text that is not a number stores a longitude of 0.0.
	 */
	public void setGpslong(String gpslong) {
		try {
			this.longitude = Double.parseDouble(gpslong);
		} catch (NumberFormatException e) {
			this.longitude = 0.0;
			e.printStackTrace();
		}
	}

	public String getTel() {
		return this.telephone;
	}

	public void setTel(String tel) {
		this.telephone = tel;
	}

	public String getAddress1() {
		return this.adresse1;
	}

	public void setAddress1(String address) {
		this.adresse1 = address;
	}

	public String getAddress2() {
		return this.adresse2;
	}

	public void setAddress2(String address2) {
		this.adresse2 = address2;
	}

	public String getProgram() {
		return this.heuresParticuliers;
	}

	/**
	 * Trims the value, so whitespace-only hours become "" and the detail screen hides the hours
	 * section.
	 */
	public void setProgram(String program) {
		this.heuresParticuliers = program.trim();
	}
	public String getDenomination() {
		return denomination;
	}

	public void setDenomination(String denomination) {
		this.denomination = denomination;
	}

	/**
	 * Measures straight-line distance from the store's coordinates to the given location and
	 * stores it in kilometres with two decimals and '.' as separator, e.g. 2500 m gives "2.50". A
	 * null location or a failure stores "0".
	 */
	public void setDistance(Location mLocation) {
		if (mLocation != null) {
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
					Locale.getDefault());
			otherSymbols.setDecimalSeparator('.');
			otherSymbols.setGroupingSeparator('.');
			DecimalFormat decim = new DecimalFormat("0.00", otherSymbols);
			// The provider name is only a label; distanceTo uses just the latitude and longitude
			// set below.
			Location storeLoc = new Location(this.denomination);
			storeLoc.setLatitude(this.latitude);
			storeLoc.setLongitude(this.longitude);
			try {
				float distanceInKMeters = storeLoc.distanceTo(mLocation) / 1000;
				this.distance = decim.format(distanceInKMeters);
			} catch (Exception e) {
				this.distance = "0";
				e.printStackTrace();
			}
		} else {
			this.distance = "0";
		}

	}
	public String getDistance() {
		return this.distance;
	}
	public String getFax() {
		return this.fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	


	public boolean isStock() {
		return stock;
	}


	public void setStock(boolean stock) {
		this.stock = stock;
	}


	public boolean isDrive() {
		return drive;
	}


	public void setDrive(boolean drive) {
		this.drive = drive;
	}


	/**
	 * Builds an item from the cursor's current row using fixed column names. lat and lng are set
	 * before setDistance, so the distance uses this row's coordinates.
	 */
	public static StoreItemNew getStoreFromCursor(Cursor cursor, Location mLocation) {
		StoreItemNew item = new StoreItemNew();
		item.setCode(cursor.getString(cursor.getColumnIndex("code")));
	
		item.setDenomination(cursor.getString(cursor.getColumnIndex("name")));
		item.setAddress1(cursor.getString(cursor.getColumnIndex("address1")));
		item.setAddress2(cursor.getString(cursor.getColumnIndex("address2")));
		item.setCodePostal(cursor.getString(cursor.getColumnIndex("postalcode")));
		item.setVille(cursor.getString(cursor.getColumnIndex("city")));
		item.setTel(cursor.getString(cursor.getColumnIndex("phonenumber")));
		item.setGpslat(cursor.getString(cursor.getColumnIndex("lat")));
		item.setGpslong(cursor.getString(cursor.getColumnIndex("lng")));
		item.setFax(cursor.getString(cursor.getColumnIndex("fax")));
		item.setProgram(cursor.getString(cursor.getColumnIndex("hpart")));
		item.setHeuresPros(cursor.getString(cursor.getColumnIndex("hpro")));
		item.setOuverturesExceptionnelles(cursor.getString(cursor.getColumnIndex("exceptional")));
		item.setInfosVoiture(cursor.getString(cursor.getColumnIndex("infov")));
		item.setInfosTransport(cursor.getString(cursor.getColumnIndex("infot")));
		// Boolean.parseBoolean gives true only for "true" in any letter case; null, "1" or
		// anything else reads as false.
		item.setStock(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("stock"))));
		item.setDrive(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("drive"))));
	
		item.setDistance(mLocation);
		return item;
	}



}
