/*
 * Turns a services XML string into a list of Service objects using android.sax element listeners.
 * When the root element starts, a new list is created and the root's url attribute is stored as
 * the base URL. Each service element's start builds a Service from its attributes and that URL,
 * and its end adds it to the list. Because the listeners share these fields, the root start must
 * run before any service callback. parse returns the list, or null if parsing throws.
 */
package com.sg.r27b.lapeyre.services;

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

public class ServicesHandler extends DefaultHandler{

	Service serv=new Service();
    String base_url;
	List<Service> list_serv;

	public List<Service> parse(String is) {
		
		RootElement root = new RootElement("services");
		Element service=root.getChild("service");
		
		
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A new list for each parse keeps repeated calls on the same handler from piling
				// up entries.
				list_serv=new Vector<Service>();
                base_url = attributes.getValue("url");
			}
        });
		
		service.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
	    		       // A new object for each element is needed; otherwise the end listener would
	    		       // add the same instance again and again.
	    		       serv=new Service();
                       serv.setTitle(attributes.getValue("title"));
                       // Every service takes the root's url, which is null if the attribute is
                       // missing.
                       serv.setBase_url(base_url);
                       serv.setSmall_image(attributes.getValue("image"));
                       serv.setFull_image_port(attributes.getValue("imageFull_P"));
                       serv.setFull_image_land(attributes.getValue("imageFull_L"));
			}
        });         
		service.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				list_serv.add(serv);
			}
        });
		try {
            // Re-decode text that was read as ISO-8859-1 but is actually UTF-8
            byte[] utf8Bytes = is.getBytes(Charsets.ISO_8859_1);
            // Each character is turned back into its single byte, and those bytes are then read as
            // UTF-8.
            String utf8String = new String(utf8Bytes, Charsets.UTF_8);
			Xml.parse(utf8String, root.getContentHandler());
            return this.list_serv;
		}
        catch(SAXException e) {e.printStackTrace();}
        catch( Exception e ) {e.printStackTrace();}
		catch (AssertionError ee) {ee.printStackTrace();}
		// Reached when any exception or AssertionError is caught, so callers must handle null.
		return null;
	}
}
