/*
 * Reads a stock XML document with a "stores" root and "store" children, and updates each matching
 * row of the "stores" content provider table with "stock" and "drive" flags. Each store element
 * carries an id attribute and "stockLogo" and "storeDrive" children. The start listener saves the
 * id in a field, the child listeners fill the shared ContentValues, and the end listener writes
 * one update per store as each closing tag is reached. Rows updated before a parse error therefore
 * keep their new flags. Only SAXException, IOException and AssertionError are turned into
 * DOWNLOAD_ERROR here.
 */
package com.sg.r27b.lapeyre.stores;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.sg.r27b.lapeyre.config.ConfigProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StoreStockParser extends DefaultHandler {
	
	public static int DOWNLOAD_ERROR=0;
	public static int DOWNLOAD_SUCCES=1;
	
	ContentValues values=new ContentValues();
	/**
	 * Id attribute of the store element being parsed; set at its start tag and read at its end
	 * tag, null if the attribute is absent.
	 */
	private String id;

	public int parse(final Context mContext, InputStream input){

		RootElement root = new RootElement("stores");
		Element item = root.getChild("store");	
		Element stockValue = item.getChild("stockLogo");
		Element drive = item.getChild("storeDrive");
		root.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes) {
			}});
		
		item.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes) {
			id=attributes.getValue("id");	
			}});
		
		stockValue.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// The match ignores case, so "Yes" gives "true"; any other text, including an
				// empty body, gives "false". The same rule applies to storeDrive below.
				if("yes".equalsIgnoreCase(body))
				values.put("stock", "true");
				else values.put("stock", "false");
			}
		});
		
		drive.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if("yes".equalsIgnoreCase(body))
				values.put("drive", "true");
				else values.put("drive", "false");
			}
		});


		item.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				// The id is used as a LIKE pattern with no wildcards added. Values are cleared
				// after each store so its flags are not carried over to the next one.
				if(values.size()>0)
				mContext.getContentResolver().update(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"), values, "code LIKE ? ", new String[]{id});  
				values.clear();

			}
		});
		// Stays DOWNLOAD_ERROR unless Xml.parse returns normally.
		int result=DOWNLOAD_ERROR;

		try {
			Xml.parse(input, Xml.Encoding.UTF_8, root.getContentHandler());
			// Reached only after the whole stream has parsed, by which time every per-store update
			// has already been sent.
			result=DOWNLOAD_SUCCES;
		} catch (SAXException | IOException | AssertionError   e) {
			e.printStackTrace();
			result=DOWNLOAD_ERROR;
		} 
		
		return result;
	}

}
