/*
 * Builds the top container of a catalog by parsing the catalog's main mobile XML file from local
 * storage inside the constructor. The directory catalogPath+catalogDesc is created if missing, and
 * the file named by the main_mobile_xml_name string resource is opened in it. A SAX parser streams
 * that file into an XmlHandler built from the same catalog arguments, which receives all parse
 * events. The internal id is set to "mainframe" before parsing begins.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.R;
import com.obrano.catalog.XmlHandler;
import com.obrano.catalog.abstracts.AbstractContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Mainframe extends AbstractContainer{
    
    @Override
    public String getType() {
        return "MAINFRAME";
    }
    
    public Mainframe(Context context, String catalogDesc, String catalogPath, int firstPage, int remoteVersion)
    {
        super(context);
        setInternalId("mainframe");
        try
        {
            // The two parts are joined by plain string concatenation, so catalogPath must end with
            // a path separator; mkdirs simply returns false if the directory already exists.
            File mypath = new File(catalogPath+catalogDesc);
            mypath.mkdirs();
            File fileMainMobile = new  File(mypath, context.getResources().getString(R.string.main_mobile_xml_name));
            
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                // Turns off external general and parameter entities so the file cannot pull in
                // outside content. A parser that lacks these features throws SAXException, which
                // is ignored, and parsing goes ahead with the parser's defaults.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not support these features
            }
            XmlHandler xmlHandler = new XmlHandler(context, catalogDesc, catalogPath, firstPage, remoteVersion);
            xr.setContentHandler(xmlHandler);
            InputStream in = fileMainMobile.toURI().toURL().openStream();
            // The finally block closes the stream whether parse completes normally or throws.
            try {
                InputSource inStream = new InputSource(in);
                xr.parse(inStream);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
