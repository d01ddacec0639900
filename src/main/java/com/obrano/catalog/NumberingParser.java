/*
 * Reads a page_numbering XML stream into PageNumbering entries, one per page element, each holding
 * the "int" and "pub" attribute strings. It uses android.sax listeners that write to the two
 * fields. The root listener creates the list and the page listener appends to it. It returns null
 * if parsing fails in any way.
 */
package com.obrano.catalog;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.obrano.catalog.objects.PageNumbering;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse page numbering.xml
 */

public class NumberingParser
{

    private List<PageNumbering> numberingList;
    private PageNumbering pageNumbering;

    public List<PageNumbering> parse( InputStream is )
    {
        RootElement feedList = new RootElement("page_numbering");
        Element feednumbering = feedList.getChild("page");

        feedList.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes)
            {
                // The list is created only when the page_numbering root starts, so every parse
                // that reaches it begins with an empty list.
                numberingList = new ArrayList<PageNumbering>();
            }
        });

        feednumbering.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes)
            {
                pageNumbering = new PageNumbering();
                // Values stay as strings; a missing attribute yields null.
                pageNumbering.setRealPage( attributes.getValue("int"));
                pageNumbering.setDisplayPage( attributes.getValue("pub"));
                numberingList.add( pageNumbering );
            }
        });

        try
        {
            // Listeners fire in document order, so the list keeps the XML's page order.
            Xml.parse( is, Xml.Encoding.UTF_8, feedList.getContentHandler() );
            return numberingList;
        }
        catch( SAXException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        catch ( java.lang.AssertionError e )
        {
            e.printStackTrace();
        }

        // Callers must handle null, which is returned for every caught failure.
        return null;
    }

}
