package com.obrano.catalog.hotspotsAndMaps;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageHandler extends DefaultHandler {

	/**
	 * Parse state lives in statics shared by every call. Each parse overwrites it.
	 */
	private static PageFromXml page = new PageFromXml(); 
	private static MapObject map; 
	private static MapObject mapInMap; 
	private static HotspotObject hotspot; 
	private static RefObject ref = new RefObject(); 
	static Context context;
	/**
	 * Cette méthode permet d'indiquer au parseur comment gérer les différentes
	 * balises de la page XML (refs, hotspots et zones).
	 * 
	 * @param input
	 *            InputStream - le flux du document XML à parser.
	 * @return PageFromXml - la page lue, ou null en cas d'erreur.
	 */
	public static PageFromXml parse(final InputStream input, Context context) {

		
		// on récupère la référence au contexte
		PageHandler.context = context;

		// objets initiaux, recréés à chaque nouvelle balise correspondante
		map = new MapObject(context); 
		mapInMap = new MapObject(context); 
		hotspot = new HotspotObject(context); 
		
		// Création de la racine XML à analyser. Toutes les balises à récupérer
		// sont déclarées ici.
		// Pour chaque balise filles, on la déclare en tant que fille de son
		// parent et ainsi de suite.
		final RootElement feedPage = new RootElement("page");

		// Only tags at the declared paths reach a listener. Others are skipped.
		final Element feedRef = feedPage.getChild("ref");
		final Element feedIdRef = feedRef.getChild("id");
		final Element feedUrlRef = feedRef.getChild("url");
		final Element feedInfosRef = feedRef.getChild("infos");
		final Element feedInfosVideoRef = feedInfosRef.getChild("video");
		final Element feedInfosLibRef = feedInfosRef.getChild("lib");
		
		final Element feedHotspot = feedPage.getChild("hotspot");
		
		final Element feedIdHotspot = feedHotspot.getChild("id");
		final Element feedSpotHotspot = feedHotspot.getChild("spot");
		final Element feedRefHotspot = feedHotspot.getChild("ref");
		
		final Element feedMap = feedPage.getChild("zone");
		
		final Element feedIdMap = feedMap.getChild("id");
		final Element feedRecMap = feedMap.getChild("rec");
		
		final Element feedRefMap = feedMap.getChild("ref");
		
		// Only one level of nesting is declared, so a zone inside a nested zone is never read.
		final Element feedMapInMap = feedMap.getChild("zone");
		final Element feedIdMapInMap = feedMapInMap.getChild("id");
		final Element feedRecMapInMap = feedMapInMap.getChild("rec");
		final Element feedRefMapInMap = feedMapInMap.getChild("ref");
		
		// Ajout d'un StartListener sur la racine.
		// Action effectuée lors de l'analyse du début de la balise <page>
		feedPage.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {

				// A fresh page per <page> tag keeps results from an earlier parse out of this one.
				page = new PageFromXml();
				// This is null when the attribute is absent.
				page.setMapsSize(attributes.getValue("mapssize"));
				
			}
		});

		// Define what occurs when starting and ending the <ref> child of
		// <page>
		feedRef.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {

				ref = new RefObject();
				ref.setType(attributes.getValue("type"));
			}
		});

		// Define what occurs when ending the <id> child of <ref>
		feedIdRef.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				ref.setId(body);
			}
		});
		
		feedUrlRef.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				ref.setUrl(body);
			}
		});
		
		feedInfosLibRef.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				ref.setInfos(body);
			}
		});
		
		feedInfosVideoRef.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				// Only the part before the first "|" is kept, so "a|b" gives "a". A body with no
				// "|" is kept whole.
				String[] infosVideo = body.split("\\|");
				ref.setVideo(infosVideo[0]);
			}
		});
		
		// The ref is added at its end tag, after all its child text has been set.
		feedRef.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// alimenter list de reférencess
				page.addToRefList(ref);
			}
		});
		
		
		// hotspot
		// Define what occurs when starting and ending the <hotspot> child of
		// <page>
		feedHotspot.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {
				hotspot = new HotspotObject(PageHandler.context);
			}
		});
		
		feedIdHotspot.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				hotspot.setHotspotId(body);
				
			}
		});
		
		feedSpotHotspot.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {
				hotspot.setPos(attributes.getValue("pos"));
				hotspot.setIcon(attributes.getValue("icon"));
			}
		});
		
		// A hotspot's ref gets only its id here. No type is set on it.
		feedRefHotspot.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				RefObject refhotspot = new RefObject();
				refhotspot.setId(body);				
				hotspot.addToRefHotspotList(refhotspot);
			}
		});
		
		feedHotspot.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				page.addToHotspotList(hotspot);
			}
		});
		
		// maps

		// map
		feedMap.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {
				map = new MapObject(PageHandler.context);
				// These attributes go to LibRec and LibId. The <id> and <rec> child texts go to
				// MapId and Rec.
				map.setLibRec(attributes.getValue("rec"));
				map.setLibId(attributes.getValue("id"));
			}
		});
		
		// mapInMap
		feedMapInMap.setStartElementListener(new StartElementListener() {
			@Override
			public void start(final Attributes attributes) {
				mapInMap = new MapObject(PageHandler.context);
				mapInMap.setLibRec(attributes.getValue("rec"));
				mapInMap.setLibId(attributes.getValue("id"));
			}
		});
		
		feedIdMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				map.setMapId(body);
			}
		});
		
		feedRecMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				map.setRec(body);
			}
		});
		
		// A zone's ref gets only its id here. No type is set on it.
		feedRefMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				RefObject refmap = new RefObject();
				refmap.setId(body);				
				map.addToListRefMap(refmap);
			}
		});
		
		feedIdMapInMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				mapInMap.setMapId(body);
			}
		});
		
		feedRecMapInMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				
				mapInMap.setRec(body);
			}
		});
		
		feedRefMapInMap.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(final String body) {
				RefObject refmap = new RefObject();
				refmap.setId(body);				
				mapInMap.addToListRefMap(refmap);
			}
		});
		
		feedMap.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The parent zone is added first, then its nested zones in document order. All of
				// them end up in one list.
				page.addToMapList(map);
				
				if (map.getListZoneMap().size()!=0) {
			    	   for (MapObject mapInMap : map.getListZoneMap()) { 
			    		   page.addToMapList(mapInMap); 
			    		} 
			    	 }
			}
		});
		
		
		feedMapInMap.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// alimenter la liste des zones de la zone parente
				map.addToListZoneMap(mapInMap);
			}
		});

		// Any parse or read failure returns null, so a partly built page is never returned.
		try {
			Xml.parse(input, Xml.Encoding.UTF_8, feedPage.getContentHandler());
			return page;
		} catch (final SAXException e) {
		} catch (final IOException e) {
		} catch (final Exception e) {
		}

		return null;

	}
}
