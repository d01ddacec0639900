/*
 * Parses an XML configuration stream and rewrites the config, secondloads, links and tasks tables
 * of ConfigProvider from it. parse first clears those four tables, then registers android.sax
 * listeners on a fixed element tree, then runs the parser once. Every listener shares the single
 * values buffer: start listeners fill it from attributes or child text, and end listeners insert
 * it through the ContentResolver. Platform children are kept only while the static isRelevant
 * flag, set at each platform start, is true.
 */
package com.sg.r27b.lapeyre.config;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler {

    /**
     * Return codes of parse: DOWNLOAD_SUCCES when the whole stream parsed, DOWNLOAD_ERROR when any
     * exception or AssertionError stopped it.
     */
    public static int DOWNLOAD_ERROR = 0;
    public static int DOWNLOAD_SUCCES = 1;
    /**
     * Row buffer shared by all listeners. Relevant platform children accumulate into it. Each
     * secondload, link and task start replaces it with a new instance, and the matching end
     * listener inserts whatever it holds at that moment.
     */
    ContentValues values = new ContentValues();
    String device;
    /**
     * Static, so every ConfigParser instance shares it. It is set at each platform start and read
     * by that platform's child listeners, so it only holds a meaningful value while a platform
     * element is open.
     */
    static boolean isRelevant;

    public int parse(InputStream is, final Context mContext) {

        if(UiUtils.isTablet(mContext)) {
            device = "tablet";
        }else{
            device = "phone";
        }

        // A null where clause removes every row, so each call replaces the contents of these four
        // tables rather than appending. The stores table is not cleared here. Rows inserted before
        // a later parse error stay in the tables.
        mContext.getContentResolver().delete(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_CONFIG_NAME), null, null);
        mContext.getContentResolver().delete(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_SECONDLOADS_NAME), null, null);
        mContext.getContentResolver().delete(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_TASKS_NAME), null, null);
        mContext.getContentResolver().delete(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_LINKS_NAME), null, null);

        // Only the declared paths config/platforms/platform, config/secondloads/secondload,
        // config/links/link and config/tasks/task get listeners. Other elements in the stream are
        // passed over without effect.
        RootElement conf = new RootElement("config");

        Element platforms = conf.getChild("platforms");
        Element platform = platforms.getChild("platform");
        Element sndload = conf.getChild("secondloads").getChild("secondload");
        Element link = conf.getChild("links").getChild("link");
        Element task = conf.getChild("tasks").getChild("task");

        platform.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {

                // The name match ignores case. For example, name="Android" or name="COMMONS" makes
                // the following children count, and name="ios" makes them ignored until the next
                // platform start.
                isRelevant = "commons".equalsIgnoreCase(attributes.getValue("name")) || "android".equalsIgnoreCase(attributes.getValue("name"));
            }
        });
        // Because all relevant platforms write into the same buffer and put replaces an existing
        // key, a later platform wins. For example, commons with xmlcachedelay 10 followed by
        // android with 20 leaves 20.
        platform.getChild("xmlcachedelay").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(isRelevant){
                    values.put(ConfigProvider.ContentProviderHelper.CACHEDELAY, body);                }
            }
        });
        platform.getChild("xmlerasedate").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(isRelevant){
                    values.put(ConfigProvider.ContentProviderHelper.ERASEDATE, body);
                }
            }
        });
        platform.getChild("minversion").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(isRelevant) {
                    values.put(ConfigProvider.ContentProviderHelper.MINVERSION, body);
                }
            }
        });
        platform.getChild("currentVersion").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(isRelevant) {
                    values.put(ConfigProvider.ContentProviderHelper.CURRENTVERSION, body);
                }
            }
        });
        platform.getChild("updateLink").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(isRelevant) {
                    values.put(ConfigProvider.ContentProviderHelper.UPDATELINK, body);
                }
            }
        });
        // Fires once, when platforms closes, so all relevant platforms produce a single config
        // row. No row is written when no relevant child text was seen.
        platforms.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                if(values.size() > 0){
                    mContext.getContentResolver().insert(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_CONFIG_NAME), values);
                }
            }
        });

        sndload.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                values = new ContentValues();
                // getValue returns null for an absent attribute, and the key is still put with a
                // null value. All five keys are therefore always present, size is 5, and every
                // secondload element yields a row.
                values.put(ConfigProvider.ContentProviderHelper.IMG, attributes.getValue("img"));
                values.put(ConfigProvider.ContentProviderHelper.STARTDATE, attributes.getValue("startDate"));
                values.put(ConfigProvider.ContentProviderHelper.ENDDATE, attributes.getValue("endDate"));
                values.put(ConfigProvider.ContentProviderHelper.DELAY, attributes.getValue("delay"));
                values.put(ConfigProvider.ContentProviderHelper.URL, attributes.getValue("path"));
            }
        });

        sndload.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                if(values.size() > 0){
                    mContext.getContentResolver().insert(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_SECONDLOADS_NAME), values);
                }
            }
        });

        link.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                values = new ContentValues();
                values.put(ConfigProvider.ContentProviderHelper.NAME, attributes.getValue("name"));
                // Turns the %@ placeholder into a Java format specifier, so "search?q=%@" is
                // stored as "search?q=%s", ready for String.format. A link with no url attribute
                // throws here, and parse then returns DOWNLOAD_ERROR.
                values.put(ConfigProvider.ContentProviderHelper.URL, attributes.getValue("url").replaceAll("%@","%s"));
            }
        });

        // A text end listener fires at the closing link tag. The element body is ignored, and only
        // the attributes collected at start are inserted.
        link.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if(values.size() > 0){
                    mContext.getContentResolver().insert(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_LINKS_NAME), values);
                }
            }
        });

        task.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                LogUtils.LOGD("task start", attributes.getValue("type") + " " + attributes.getValue("menu"));
                values = new ContentValues();

                // Both tests are case-sensitive substring checks, and a missing attribute passes.
                // For example, platforms="ios,android" with no enabled is kept. platforms="ios",
                // or enabled="false", leaves the buffer empty.
                if((attributes.getValue("platforms") == null || attributes.getValue("platforms").contains("android"))&&
                        (attributes.getValue("enabled") == null || attributes.getValue("enabled").contains("true"))){

                    // Only attributes that are present are put, so absent ones fall back to column
                    // defaults. A task without menu gets the table default 0.
                    if(attributes.getValue("id") != null)
                        values.put(ConfigProvider.ContentProviderHelper.TAGID, attributes.getValue("id"));
                    if(attributes.getValue("type")!= null)
                        values.put(ConfigProvider.ContentProviderHelper.TYPE, attributes.getValue("type"));
                    if(attributes.getValue("title") != null)
                        values.put(ConfigProvider.ContentProviderHelper.TITLE, attributes.getValue("title"));
                    if(attributes.getValue("subtitle") != null)
                        values.put(ConfigProvider.ContentProviderHelper.SUBTITLE, attributes.getValue("subtitle"));
                    if(attributes.getValue("url") != null)
                        values.put(ConfigProvider.ContentProviderHelper.URL, attributes.getValue("url"));
                    if(attributes.getValue("usertype")!= null)
                        values.put(ConfigProvider.ContentProviderHelper.USERTYPE, attributes.getValue("usertype"));
                    if(attributes.getValue("ktacolor") != null)
                        values.put(ConfigProvider.ContentProviderHelper.KTACOLOR, attributes.getValue("ktacolor"));
                    if(attributes.getValue("menu") != null)
                        values.put(ConfigProvider.ContentProviderHelper.MENU, attributes.getValue("menu"));
                    if(attributes.getValue("position") != null)
                        values.put(ConfigProvider.ContentProviderHelper.POSITION, attributes.getValue("position"));
                    if(attributes.getValue("icon") != null)
                        values.put(ConfigProvider.ContentProviderHelper.ICON, attributes.getValue("icon"));
                }
            }
        });

        task.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A filtered-out task leaves a fresh empty buffer, so size 0 skips the insert.
                if(values.size() > 0){
                    mContext.getContentResolver().insert(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, ConfigProvider.TABLE_TASKS_NAME), values);
                }
            }
        });

        try {
            // The stream is decoded as UTF-8 whatever its XML declaration says. All listeners run
            // synchronously inside this call, so every insert has been issued when it returns.
            Xml.parse(is, Xml.Encoding.UTF_8, conf.getContentHandler());

            return DOWNLOAD_SUCCES;
        }  catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AssertionError e) {
            // AssertionError is an Error, not an Exception, so the final catch would not take it
            // and it needs its own clause.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DOWNLOAD_ERROR;
    }
}
