/*
 * Turns a categories XML document into a list of Category objects using android.sax listeners.
 * Each category element directly under the categories root starts a fresh Category from its title,
 * page and image attributes. Its end tag then appends that Category to the list. Any failure
 * returns null, and a document with no categories returns an empty list.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.List;
import java.util.Vector;

import org.apache.commons.io.Charsets;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CatalogSummaryHandler extends DefaultHandler{

	Category categ = new Category();
	List<Category> list_categ;

	public List<Category> parse(String xml){

        // A new list on each call, so one handler can parse several documents one after another.
        list_categ = new Vector<Category>();
        RootElement categories = new RootElement("categories");
        Element category = categories.getChild("category");

        category.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {

                categ = new Category();
                categ.setTitle(attributes.getValue("title"));
                categ.setPage(attributes.getValue("page"));
                categ.setImage(attributes.getValue("image"));
            }
        });

		category.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				list_categ.add(categ);
			}
		});

		try{
			// Re-encodes the characters as ISO-8859-1 bytes and decodes them as UTF-8. This
			// restores accented text whose UTF-8 bytes had been read as Latin-1.
			byte[] bytes = xml.getBytes(Charsets.ISO_8859_1);
	        String utf8Xml = new String(bytes, Charsets.UTF_8); 
			Xml.parse(utf8Xml, categories.getContentHandler());

            return list_categ;

		}catch (SAXException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
        }catch (AssertionError e){
            e.printStackTrace();
        }

		return null;
	}
}
