package com.sg.r27b.lapeyre.video;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.List;
import java.util.Vector;

import org.apache.commons.io.Charsets;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VideoListHandler extends DefaultHandler {

  List<VideoItem> videosList;
  VideoItem itemm;

  /**
   * Parse the XML document passed in as a String as a video list, ex .
   * 
   * <videos> <video title="..." filename="..." photo="..." type="..." height="..." width="..."/> </videos>
   * 
   * The input is re-decoded from ISO-8859-1 bytes as UTF-8 before parsing.
   * 
   * @param xmlInput The xml to be parsed
   * @return List<VideoItem>, or null if parsing failed
   */
  public List<VideoItem> parse(String xmlInput) {

    RootElement root = new RootElement("videos");

    Element item = root.getChild("video");

    root.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        // The list exists only once the videos root opens.
        videosList = new Vector<VideoItem>();
      }
    });

    item.setStartElementListener(new StartElementListener() {
      public void start(Attributes attributes) {
        itemm = new VideoItem();
        itemm.setTitle(attributes.getValue("title"));
        itemm.setFilename(attributes.getValue("filename"));
        itemm.setPhoto(attributes.getValue("photo"));
        itemm.setType(attributes.getValue("type") != null ? attributes.getValue("type") : null);
        // A missing height or width becomes an empty string; a missing type stays null.
        itemm.setHeight(attributes.getValue("height") != null ? attributes.getValue("height") : "");
        itemm.setWidth(attributes.getValue("width") != null ? attributes.getValue("width") : "");
      }

    });

    item.setEndTextElementListener(new EndTextElementListener() {
      public void end(String body) {
        // An item is added only when its video element closes; the start listener has already
        // replaced itemm, so each entry is a distinct object.
        videosList.add(itemm);
      }
    });

    try {
      // Characters are taken as raw bytes (each assumed at most 0xFF) and re-read as UTF-8, so
      // text mis-decoded as Latin-1 is repaired: "Ã©" (0xC3 0xA9) becomes "é". Characters above
      // 0xFF turn into '?'.
      byte[] bytes = xmlInput.getBytes(Charsets.ISO_8859_1);
      String newIs = new String(bytes, Charsets.UTF_8);
      Xml.parse(newIs, root.getContentHandler());

      return videosList;

    } catch (SAXException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (AssertionError e) {
      e.printStackTrace();
    }
    // Any failure lands here, so callers get null rather than a partial list.
    return null;
  }
}
