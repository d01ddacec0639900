/*
 * Turns an XML string into an Avantages object using Android's SAX element listeners. parse first
 * declares the expected tree: root with headertitle, footertitle, avantages containing avantage,
 * footer and ktatoopen. It then attaches listeners that write into the shared fields
 * avantages_object and avantage_object as elements open and close, and finally runs the parser.
 * The root start listener has to fire first, because every other listener writes into the object
 * it creates. A caught exception or AssertionError yields null.
 */
package com.sg.r27b.lapeyre.services;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.apache.commons.io.Charsets;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AvantagesHandler extends DefaultHandler {
	Avantage avantage_object;
	Avantages avantages_object;

	public Avantages parse(String inputStream) {
		// define structure
		RootElement root = new RootElement("root");
		Element headertitle = root.getChild("headertitle");
		Element footertitle = root.getChild("footertitle");

		Element avantages = root.getChild("avantages");
		Element avantage = avantages.getChild("avantage");
		Element footer = root.getChild("footer");
		Element ktatoopen = root.getChild("ktatoopen");

		// A new container per root element means each parse call starts from an empty result, even
		// though the handler fields persist between calls.
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				avantages_object = new Avantages();
			}
		});

		headertitle.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String textstring) {
				avantages_object.setHeadertitle(textstring);
			}
		});

		footertitle.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String textstring) {
				avantages_object.setFootertitle(textstring);
			}
		});

		footer.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String textstring) {
				avantages_object.setFooter(textstring);
			}
		});

		// A missing count attribute passes null to Integer.parseInt, which throws
		// NumberFormatException.
		avantages.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				avantages_object.setAvantagesCount(Integer.parseInt(attributes.getValue("count")));
			}
		});

		// The avantage listeners fire in this order: start, text end, element end. A new entry
		// takes id and page from its attributes, then its text as desc, and is then appended, so
		// list order follows document order.
		avantage.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				avantage_object = new Avantage();
				avantage_object.setId(attributes.getValue("id"));
				avantage_object.setPage(attributes.getValue("page"));
			}
		});
		avantage.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String textstring) {
				avantage_object.setDesc(textstring);
			}
		});
		avantage.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				avantages_object.getList_avantages().add(avantage_object);
			}
		});

		ktatoopen.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				avantages_object.setKtatoopen_link(attributes.getValue("link"));
				avantages_object.setKtaLib(attributes.getValue("lib"));
				avantages_object.setKtaDesc(attributes.getValue("desc"));
			}
		});

		try {
			// the response text is re-read as UTF-8
			final byte bytes[] = inputStream.getBytes(Charsets.ISO_8859_1);
			inputStream = new String(bytes, Charsets.UTF_8);
			Xml.parse(inputStream, root.getContentHandler());
			return avantages_object;
		} catch (final SAXException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} catch (final AssertionError e) {
			e.printStackTrace();
		}

		// Reached only after one of the catches above, so callers must check for null, as
		// AvantagesPro.loadAvantages does.
		return null;
	}
}
