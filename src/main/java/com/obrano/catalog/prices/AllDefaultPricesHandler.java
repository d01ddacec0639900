/*
 * Parses a prices XML document into DefaultPriceObject items, one per p child, taking id, prixUnit
 * and prixAverage from each element's attributes. The result list and the item being built live in
 * static fields, so every call shares them.
 */
package com.obrano.catalog.prices;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Attributes read from each p tag :
 *	- id
 *	- prixUnit
 *	- prixAverage
 */
public class AllDefaultPricesHandler extends DefaultHandler {
	
	static Context context;
	
	static DefaultPriceObject defaultPrice;
	
	
	static List<DefaultPriceObject> defaultPrices = new ArrayList<DefaultPriceObject>();

	public static List<DefaultPriceObject> parse(InputStream is, Context c) {
		context = c;
		RootElement feedPrices = new RootElement("prices");
		Element feedPrice = feedPrices.getChild("p");
		
		// prices
		feedPrices.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes ) {
				// Resets the list at the start of each document so a parse does not append to an
				// earlier result.
				defaultPrices = new ArrayList<DefaultPriceObject>();
			}
		});
		
		// p
		feedPrice.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes ) {
				defaultPrice = new DefaultPriceObject();
				// A missing or non-numeric id throws here, which ends the parse and makes parse
				// return null.
				defaultPrice.setId(Integer.parseInt(attributes.getValue("id")));
				defaultPrice.setPrice(attributes.getValue("prixUnit"));
				defaultPrice.setPriceAverage(attributes.getValue("prixAverage"));
			}
		});
		
		feedPrice.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// The item is appended when its element closes, after its attributes were read at
				// its start.
				defaultPrices.add(defaultPrice);
			}
		});
		
		try {
			Xml.parse(is,Xml.Encoding.UTF_8, feedPrices.getContentHandler());
		} catch (SAXException e) 
		{
			// Any parse or read failure returns null instead of a partial list.
			return null;
		} catch (IOException e)
		{
			return null;
		} catch (Exception e)
		{
			return null;
		}
		
		return defaultPrices;
	}
	
}
