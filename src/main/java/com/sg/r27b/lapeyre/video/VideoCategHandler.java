/*
 * Turns the category index XML into a VideoCategItem using android.sax listeners: the root element
 * creates the result and records its nritems attribute, each item element's attributes fill a
 * VideoItem, and the item's end appends it. The callbacks share the categItem and itemm fields, so
 * each parse uses a fresh handler, as VideoCateg does.
 */
package com.sg.r27b.lapeyre.video;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.apache.commons.io.Charsets;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoCategHandler extends DefaultHandler {
	VideoCategItem categItem;
	VideoItem itemm;
	
    public VideoCategItem parse(String is) {
    	RootElement root = new RootElement("root");
    	
    	Element item = root.getChild("item");

		root.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				categItem = new VideoCategItem();
				// Kept as raw text; the caller converts it to a number.
				categItem.setNrItems(attributes.getValue("nritems"));
			}
		});
		
		item.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				itemm = new VideoItem();
				itemm.setId(attributes.getValue("id"));
				itemm.setTitle(attributes.getValue("title"));
				itemm.setImage(attributes.getValue("image"));
				itemm.setLink(attributes.getValue("link"));
			}
		});
		
		// Adding at the end tag keeps items in document order.
		item.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				categItem.addCateg(itemm);
			}
		});
		
		try {
			// Each char is turned back into one byte and the bytes are read as UTF-8, restoring
			// text whose UTF-8 bytes had been decoded one byte per character.
			byte[] bytes = is.getBytes(Charsets.ISO_8859_1);
			String newIs= new String(bytes, Charsets.UTF_8);
			Xml.parse(newIs, root.getContentHandler());
			return categItem;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		}
		// Any parse failure is only logged and gives null, which the caller treats as no
		// categories.
		return null;
    }
}
