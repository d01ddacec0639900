package com.sg.r27b.lapeyre.stores;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.sg.r27b.lapeyre.config.ConfigProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the stores XML and inserts each store into the content provider.
 */
public class StoreParser extends DefaultHandler {
	
	public static int DOWNLOAD_ERROR=0;
	public static int DOWNLOAD_SUCCES=1;

	/**
	 * One ContentValues is reused for every store. Its values are emptied after each store, so a
	 * child that a store lacks is stored empty, not with the previous store's text.
	 */
	ContentValues values=new ContentValues();
	/**
	 * Replaces the whole "stores" table with the stores in the stream. Returns DOWNLOAD_SUCCES
	 * only if the full document parses, otherwise DOWNLOAD_ERROR and the table is left as it was.
	 */
	public int parse(InputStream input,final Context mContext){
		
		// Each store's row is kept here until the whole stream has parsed.
		final List<ContentValues> stores = new ArrayList<ContentValues>();

		// Only the path magasinsLapeyre/magasin/<child> is matched. Elements nested elsewhere are
		// ignored.
		RootElement root = new RootElement("magasinsLapeyre");
		Element item = root.getChild("magasin");
		Element code = item.getChild("code");
		Element name = item.getChild("denomination");
		Element lat = item.getChild("latitude");
		Element lng = item.getChild("longitude");
		Element address1 = item.getChild("adresse1");
		Element address2 = item.getChild("adresse2");
		Element city = item.getChild("ville");
		Element postalcode = item.getChild("codePostal");
		Element phonenumber = item.getChild("telephone");		
		Element fax = item.getChild("fax");	
		Element heuresParticuliers = item.getChild("heuresParticuliers");
		Element heuresPros = item.getChild("heuresPros");
		Element ouverturesExceptionnelles = item.getChild("ouverturesExceptionnelles");
		Element infosVoiture = item.getChild("infosVoiture");
		Element infosTransport = item.getChild("infosTransport");

		// Each child's text is stored under a provider column name that differs from the XML tag.
		// For example, denomination goes to "name", codePostal to "postalcode",
		// ouverturesExceptionnelles to "exceptional".
		code.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("code", body);
			}
		});
		
		name.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("name", body);
			}
		});
		
		lat.setEndTextElementListener(new EndTextElementListener() {
		@Override
			public void end(String body) {
				values.put("lat", body);
			}
		});
		
		lng.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("lng", body);
			}
		});
		
		address1.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("address1", body);
			}
		});
		
		address2.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("address2", body);
			}
		});
		
		phonenumber.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("phonenumber", body);
			}
		});
		
		fax.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("fax", body);
			}
		});
		
		city.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("city", body);
			}
		});
		
		postalcode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("postalcode", body);
			}
		});
		
		heuresParticuliers.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("hpart", body);
			}
		});
		
		heuresPros.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("hpro", body);
			}
		});
		
		ouverturesExceptionnelles.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("exceptional", body);
			}
		});
		
		infosVoiture.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("infov", body);
			}
		});
		
		infosTransport.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				values.put("infot", body);
			}
		});
		
		// Fires at the closing magasin tag, after all of that store's child listeners, so one row
		// is kept per store.
		item.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				stores.add(new ContentValues(values));
				for (String key : new ArrayList<String>(values.keySet())) {
					values.put(key, "");
				}
			}
		});


		// Any exception, including AssertionError, ends in DOWNLOAD_ERROR before the old rows are
		// deleted.
		try {
			Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
			mContext.getContentResolver().delete(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"), null, null);
			mContext.getContentResolver().bulkInsert(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"), stores.toArray(new ContentValues[0]));
			return DOWNLOAD_SUCCES;
		} catch (SAXException | IOException | AssertionError   e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		return DOWNLOAD_ERROR;

	}
}
