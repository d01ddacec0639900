/*
 * Parses a doc XML document into PriceObject items, one per txt child. Position, id, height,
 * colour, font and the average flag come from attributes, and the element text becomes the price.
 * The result list and the item being built are static fields shared by every call. A successful
 * parse returns the list; any failure is logged only in debug builds and yields null.
 */
package com.obrano.catalog.prices;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obrano.BuildMode;
import com.obrano.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PricesHandler extends DefaultHandler {
	
	private final static String TAG = "PricesHandler";
	
	/*<txt x="16.5" y="213.449_FLASH_" id="5" height="15" 
	color="_FLASH_" font="8" isAverage="1">1.44</txt>*/
	
	Context context;
	
	private static PriceObject price = new PriceObject();
	
	
	private static List<PriceObject> prices = new ArrayList<PriceObject>();

	public static List<PriceObject> parse(InputStream is, Context c) {
		
		RootElement feedDoc = new RootElement("doc");
		Element feedTxt = feedDoc.getChild("txt");
		
		// doc
		feedDoc.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes ) {
				// Resets the list for each document so results of an earlier parse are not kept.
				prices = new ArrayList<PriceObject>();
			}
		});
		
		// txt
		feedTxt.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attributes ) {
				
				price = new PriceObject();
				// A missing or malformed x, y, id, height or colour attribute throws here and
				// makes parse return null.
				price.setX(Float.parseFloat(attributes.getValue("x")));
				price.setY(Float.parseFloat(attributes.getValue("y")));
				price.setId(Integer.parseInt(attributes.getValue("id")));
				price.setHeight(Integer.parseInt(attributes.getValue("height")));
				price.setColor(Long.parseLong(attributes.getValue("color")));
				// isAverage is true only for the string "1"; a missing attribute gives false.
				price.setIsAverage(attributes.getValue("isAverage"));
				price.setFont(attributes.getValue("font"));
			}
		});
		
		feedTxt.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// The price is appended, with its text, only when its txt element closes.
				price.setPrice(body);
				prices.add(price);
			}
		});

		feedDoc.setEndElementListener(new EndElementListener(){
			public void end() {
			}
		});
		
		
		try {
			Xml.parse(is,Xml.Encoding.UTF_8, feedDoc.getContentHandler());
			// Returned only when parsing completes; every catch falls through to the null below.
			return prices;
		} catch (SAXException e) 
		{
			if (BuildMode.DEBUG) {
				LogUtils.LOGD(TAG, ""+e);
			}
		} catch (IOException e)
		{
			if (BuildMode.DEBUG) {
				LogUtils.LOGD(TAG, ""+e);
			}
		} catch (Exception e)
		{
			if (BuildMode.DEBUG) {
				LogUtils.LOGD(TAG, ""+e);
			}
		}
		
		return null;
	}
	
}
