/*
 * Both shadowed entry points wrap their input in an InputSource and pass it to one private parse.
 * That parse builds a new SAX reader on every call and streams events straight to the caller's
 * ContentHandler, so the shadow keeps no state between calls.
 */
package com.sg.r27b.lapeyre;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Host part: the device parses with its native Expat, which Robolectric's runtime lacks, so
 * android.util.Xml's SAX entry points run on the JDK's namespace-aware SAX parser here.
 */
@Implements(Xml.class)
public class ShadowXml {
	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws SAXException {
		try {
			parse(new InputSource(new StringReader(xml)), handler);
		} catch (IOException e) {
			// The public signature declares only SAXException, so an IOException from the reader
			// is rethrown unchecked as an AssertionError instead of being lost.
			throw new AssertionError(e);
		}
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler)
			throws IOException, SAXException {
		InputSource source = new InputSource(in);
		// Xml.Encoding constant names use underscores where charset names use hyphens. For
		// example, UTF_8 becomes "UTF-8" and US_ASCII becomes "US-ASCII", which are names the JDK
		// parser accepts.
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, handler);
	}

	private static void parse(InputSource source, ContentHandler handler)
			throws IOException, SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(source);
		} catch (ParserConfigurationException e) {
			// The configuration failure is wrapped so that callers only ever see the IOException
			// or SAXException that the Android signatures declare.
			throw new SAXException(e);
		}
	}
}
