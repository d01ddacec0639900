/*
 * Builds a catalog's runtime model from a SAX-parsed layout document, then readies its downloaded
 * files. Start and end tags switch boolean section flags, so an element's meaning depends on which
 * sections enclose it. Mainframe elements become a tree of containers, skins go to SkinManager,
 * catalog settings and action descriptions go to ModulesManager, and map styles go to MapsManager.
 * When the document ends, setCurrentPage picks the starting page. The static chain endParsing,
 * continueActivity, DwnDefaultPricesXML and setPercentageAndVerifyCurrentPage removes stale files,
 * may refresh default prices and resizes the mainframe; endParsing must run first because it sets
 * the shared static folder and page_dwnd.
 */
package com.obrano.catalog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.interfaces.IHaveActionDesc;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.MapsManager;
import com.obrano.catalog.managers.ModulesManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.managers.SkinManager;
import com.obrano.catalog.objects.ActionDescInfo;
import com.obrano.catalog.objects.ActionDescInfos;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.Item;
import com.obrano.catalog.objects.Mainframe;
import com.obrano.catalog.objects.Map;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.SkinInfo;
import com.obrano.catalog.objects.Txt;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.catalog.prices.AllDefaultPricesHandler;
import com.obrano.catalog.prices.DefaultPriceObject;
import com.obrano.catalog.prices.DefaultPricesDB;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Only the element and document callbacks of DefaultHandler are overridden, so character data
 * between tags is ignored and every value comes from attributes.
 */
public class XmlHandler extends DefaultHandler {

    /**
     * Number of page images found on disk that are not older than the upload date. endParsing
     * resets and counts it, and setPercentageAndVerifyCurrentPage turns it into a download
     * percentage. It is static so the asynchronous prices task and the dialog listeners read the
     * same count.
     */
    static int page_dwnd = 0;

    /**
     * Section flags: each is set when its opening tag starts and cleared when its closing tag
     * ends. Every nested element is then routed by whichever flags are set, not by its parent's
     * tag name.
     */
    boolean parse_skins;
    boolean parse_mainframe;
    boolean parse_modules;
    boolean parse_modules_catalog;
    boolean parse_modules_actionDesc;
    boolean parse_catalog_modes;
    boolean parse_catalog_states;
    boolean parse_catalog_pages;
    boolean parse_catalog_maps;
    boolean parse_catalog_maps_styles; 
    boolean parse_catalog_maps_goto;
    boolean parse_catalog_maps_url;

    /**
     * Stack of the containers that mainframe children attach to. The mainframe is pushed first,
     * item and catalog push themselves on start and pop on end, and txt never pushes, so the top
     * is always the innermost open item or catalog.
     */
    ArrayList<AbstractContainer> parents = new ArrayList<AbstractContainer>();

    /**
     * Stack of the skins being parsed, so a nested skin becomes a child of the skin enclosing it;
     * endElement pops one entry per closing skin tag.
     */
    ArrayList<SkinInfo> skinsInfo = new ArrayList<SkinInfo>();

    private static final String TAG = "XmlHandler";

    /**
     * Used to build views, read resources and reach system services. connectionAvailable casts it
     * to Activity, so it must be one there.
     */
    Context context;

    /**
     * Catalog description and base path. They are copied into CatalogInfo when the pages element
     * is parsed, and the pair together forms the catalog folder used for the numbering file and
     * downloads.
     */
    String catalogDesc;
    String catalogPath;

    /**
     * Id of the last catalog element seen inside modules. The pages element uses it to find that
     * CatalogInfo, so the catalog tag must come before pages in the document.
     */
    String modules_catalog_id;

    /**
     * Real device orientation, filled in by startDocument and compared in setCurrentPage with the
     * orientation saved from the last visit.
     */
    int orientation;

    /**
     * Requested start page, 0 or less for none. When startWithPageHasOffset is 0, setCurrentPage
     * first adds the catalog offset to it.
     */
    int startWithPage;
    int startWithPageHasOffset;

    /**
     * Screen size in pixels from startDocument, passed to the mainframe as its parent size, since
     * the mainframe itself is always 100% by 100%.
     */
    int display_width;
    int display_height;

    /**
     * Catalog folder, assigned only in endParsing and read by setPercentageAndVerifyCurrentPage
     * when it checks the current page on disk.
     */
    static File folder;

    /**
     * Only stores the arguments; screen size and orientation are read later in startDocument,
     * before the first element arrives.
     */
    public XmlHandler(Context c, String catalogDesc, String catalogPath, int startWithPage, int startWithPageHasOffset) {
        super();
        this.context = c;
        this.catalogDesc = catalogDesc;
        this.catalogPath = catalogPath;
        this.startWithPage = startWithPage;
        this.startWithPageHasOffset = startWithPageHasOffset;
    }

    //current container of parsed actions
    IHaveActionDesc parent = null;

    /**
     * Id of the most recent element with an id inside an actionDesc section. actionQueue and
     * actionPack entries are added to the description found under this id rather than to the
     * current parent.
     */
    String actionDesc_id;

    // Map styles
    String linecolor = null;
    /**
     * Map style values kept across elements. Each styles element overwrites only the attributes it
     * carries, so a later goto or url style inherits every value it does not set from earlier
     * ones.
     */
    String bgcolor = null;
    String linewidth = null;
    String linealpha = null;
    String bgalpha = null;

    /**
     * Switches the section flags on first, so an opening tag is handled inside its own section
     * (the mainframe tag by the mainframe branch, a skin by the skins branch). The branches below
     * are independent ifs, not else-ifs, so one tag can be handled by several of them.
     */
    @Override
    // Called when a tag starts
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        if ("skins".equals(localName)) {
            parse_skins = true;
        }

        if ("modules".equals(localName)) {
            parse_modules = true;
        }

        if ("mainframe".equals(localName)) {
            parse_mainframe = true;
        }

        // Parse Mainframe
        if (parse_mainframe) {

            // The mainframe object already exists in ScopingManager. Here it is placed at the
            // origin with full size against the screen and becomes the root of the parents stack.
            if ("mainframe".equals(localName)){
                AbstractContainer item = ScopingManager.getInstance().getObjectById("mainframe");
                parents.add(item);
                item.setObjectSize("100%", "100%");
                item.setXPos("0");
                item.setYPos("0");
                item.setParentSize(display_width, display_height);
            }
            // Parse Item
            if ("item".equals(localName)){
                // An item is built from its attributes, added to the container on top of the
                // stack, then pushed, so any element nested in it attaches to it.
                Item tmpItem = new Item(context);
                if(atts != null){
                    if(atts.getValue("skinId") != null){
                        tmpItem.setSkinId(atts.getValue("skinId"), null);
                    }
                    if(atts.getValue("size") != null){
                        // size and pos hold two values separated by a pipe: "50%|20%" gives width
                        // "50%" and height "20%". A value without a pipe has no index 1, so split
                        // throws ArrayIndexOutOfBoundsException and parsing stops.
                        String newWidth = atts.getValue("size").split("\\|")[0];
                        String newHeight = atts.getValue("size").split("\\|")[1];
                        if(newWidth != null && newHeight != null){
                            tmpItem.setObjectSize(newWidth , newHeight);
                        }
                    }
                    if(atts.getValue("pos") != null){
                        String xPos = atts.getValue("pos").split("\\|")[0];
                        String yPos = atts.getValue("pos").split("\\|")[1];
                        if(xPos != null && yPos != null){
                            tmpItem.setXPos(xPos);
                            tmpItem.setYPos(yPos);
                        }
                    }
                    if(atts.getValue("action") != null){
                        tmpItem.setActionStringWithoutResolveAction(atts.getValue("action"));
                    }
                    if(atts.getValue("state") != null){
                        tmpItem.setState(atts.getValue("state"));
                    }
                }
                // The item must be added to its parent before being pushed, or it would become its
                // own parent.
                parents.get(parents.size()-1).addChild(tmpItem);
                parents.add(tmpItem);
                // The id is read outside the null check on atts, so this line needs atts to be
                // present.
                tmpItem.setInternalId(atts.getValue("id"));
                // The skin is activated only after id, size, position and skin id are set, so it
                // sees the final values.
                tmpItem.activateSkin();
            }
            
            // Inside mainframe, a catalog tag builds the Catalog view. The modules branch further
            // down builds the matching CatalogInfo from its own catalog tag.
            if ("catalog".equals(localName)){
                LogUtils.LOGD("xml handler", "device real orient " + orientation);
                Catalog tmpCatalogItem = new Catalog(context);
                if(atts != null){
                    if(atts.getValue("id") != null){
                        tmpCatalogItem.setCatalogId(atts.getValue("id"));
                    }
                    if(atts.getValue("size") != null){
                        String newWidth = atts.getValue("size").split("\\|")[0];
                        String newHeight = atts.getValue("size").split("\\|")[1];
                        if(newWidth != null && newHeight != null){
                            tmpCatalogItem.setObjectSize(newWidth , newHeight);
                        }
                    }
                    if(atts.getValue("pos") != null){
                        String xPos = atts.getValue("pos").split("\\|")[0];
                        String yPos = atts.getValue("pos").split("\\|")[1];
                        if(xPos != null && yPos != null){
                            tmpCatalogItem.setXPos(xPos);
                            tmpCatalogItem.setYPos(yPos);
                        }
                    }
                    if(atts.getValue("action") != null){
                        tmpCatalogItem.setActionStringWithoutResolveAction(atts.getValue("action"));
                    }
                }
                // A new catalog starts in plain page mode, with zoom, slideshow, summary, search,
                // favourites and A to Z index all switched off.
                tmpCatalogItem.setIsInZoomMode(false);
                tmpCatalogItem.setIsInDiapoMode(false);
                tmpCatalogItem.setIsInSummary(false);
                tmpCatalogItem.setIsInSearch(false);
                tmpCatalogItem.setIsInFavoritesList(false);
                tmpCatalogItem.setIsInIndexAZ(false);
                parents.get(parents.size()-1).addChild(tmpCatalogItem);
                parents.add(tmpCatalogItem);

                tmpCatalogItem.setInternalId(atts.getValue("id"));
                // API level and memory class are stored on the catalog before activateCatalog
                // runs, so activation can use them.
                tmpCatalogItem.setApiLevel(Build.VERSION.SDK_INT);
                tmpCatalogItem.setMemoryClass(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

                tmpCatalogItem.activateCatalog();
                //obtain information about page numbering from the numbering xml file
                File folder_nr = new File(
                        tmpCatalogItem.getCatalogInfo().getCatalogPath()
                                + tmpCatalogItem.getCatalogInfo().getCatalogDesc()
                );
                // The numbering file lives in the same folder (path followed by description) that
                // endParsing later uses. mkdirs makes sure the folder exists before the file is
                // opened.
                folder_nr.mkdirs();
                File numbering = new File(folder_nr, context.getResources().getString(R.string.page_numbering_xml_name));
                InputStream is = null;
                try {
                    is = new FileInputStream(numbering);
                    // If the numbering file is missing, the catalog gets no page numbering and
                    // only a debug log is written. A failure while closing the stream is printed
                    // and otherwise ignored.
                    NumberingParser numberingParser = new NumberingParser();
                    tmpCatalogItem.setPageNumbering(numberingParser.parse(is));
                } catch (FileNotFoundException e) {
                    LogUtils.LOGD(TAG, "numbering not found");
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if ("txt".equals(localName)){
                // A txt element is attached to the top container only when attributes are present.
                // It is never pushed, so elements nested in it attach to its enclosing container.
                Txt tmpTxt = new Txt(context);
                if(atts != null){
                    tmpTxt.setTxtType(atts.getValue("txtType"));
                    if(atts.getValue("size") != null){
                        String newWidth = atts.getValue("size").split("\\|")[0];
                        String newHeight = atts.getValue("size").split("\\|")[1];
                        if(newWidth != null && newHeight != null){
                            tmpTxt.setObjectSize(newWidth , newHeight);
                        }
                    }
                    if(atts.getValue("id") != null){
                        tmpTxt.setTxtId(atts.getValue("id"));
                    }
                    if(atts.getValue("defaultText") != null){
                        tmpTxt.setDefaultTxt(atts.getValue("defaultText"));
                    }
                    if(atts.getValue("pos") != null){
                        String xPos = atts.getValue("pos").split("\\|")[0];
                        String yPos = atts.getValue("pos").split("\\|")[1];
                        if(xPos != null && yPos != null){
                            tmpTxt.setXPos(xPos);
                            tmpTxt.setYPos(yPos);
                        }
                    }
                    if(atts.getValue("action") != null){
                        tmpTxt.setActionStringWithoutResolveAction(atts.getValue("action"));
                    }
                    parents.get(parents.size()-1).addChild(tmpTxt);

                    tmpTxt.setInternalId(atts.getValue("id"));
                }
            }
        }
        // Parse Skins
        if (parse_skins) {
            // Parse Skin
            if ("skin".equals(localName)) {
                // Each skin is registered globally with SkinManager and also linked as a child of
                // the skin still open on the stack, if there is one.
                SkinInfo tmpSkin = new SkinInfo();
                if(atts != null){
                    if(atts.getValue("skinId") != null){
                        tmpSkin.setSkinId(atts.getValue("skinId"));
                    }
                    if(atts.getValue("src") != null){
                        tmpSkin.setSrc(atts.getValue("src"));
                    }
                    if(atts.getValue("size") != null){
                        tmpSkin.setSize(atts.getValue("size"));
                    }
                    if(atts.getValue("pos") != null){
                        tmpSkin.setPos(atts.getValue("pos"));
                    }
                    if(atts.getValue("scaleType") != null){
                        tmpSkin.setScaleType(atts.getValue("scaleType"));
                    }
                    if(atts.getValue("background") != null){
                        tmpSkin.setBackground(atts.getValue("background"));
                    }
                }

                SkinManager.getInstance().addSkinSource(tmpSkin);

                if(skinsInfo.size() > 0){
                    skinsInfo.get(skinsInfo.size()-1).addChild(tmpSkin);
                }
                skinsInfo.add(tmpSkin);

            }
        }
        // Parse catalog
        if ("catalog".equals(localName)){
            // This flag is set by a catalog tag in any section and cleared in endElement only when
            // the closing tag is seen inside modules.
            parse_modules_catalog = true;
        }
        // Parse modes
        if("modes".equals(localName)) {
            parse_catalog_modes = true;
        }

        // Parse states
        if("displayStates".equals(localName)) {
            parse_catalog_states = true;
        }
        // Parse pages
        if("pages".equals(localName)) {
            parse_catalog_pages = true;
        }
        // Parse maps
        if("maps".equals(localName)) {
            // maps, styles, goto and url are tracked separately. The style branch below uses them
            // together: styles inside maps, with goto or url choosing the key.
            parse_catalog_maps = true;
        }
        // Parse maps styles
        if("styles".equals(localName)) {
            parse_catalog_maps_styles = true;
        }
        // Parse goto
        if("goto".equals(localName)) {
            parse_catalog_maps_goto = true;
        }
        // Parse url
        if("url".equals(localName)) {
            parse_catalog_maps_url = true;
        }
        // Parse modules
        if (parse_modules){
            // parse catalog
            if(parse_modules_catalog){
                // While parse_modules_catalog is set, every opening tag inside modules runs this
                // block, not just the catalog tag. Each run builds a new CatalogInfo from that
                // tag's attributes and registers it with ModulesManager.
                CatalogInfo tmpCatalog = new CatalogInfo(context);
                if(atts != null){
                    if(atts.getValue("id") != null){
                        modules_catalog_id = atts.getValue("id");
                        tmpCatalog.setCatalogId(atts.getValue("id"));
                    }
                    if(atts.getValue("startMode") != null){
                        tmpCatalog.setStartMode(atts.getValue("startMode"));
                    }
                    if(atts.getValue("name") != null){
                        String s = "";
                        try {
                            // Encodes the name with the platform default charset and decodes those
                            // bytes as UTF-8; when the default charset is UTF-8 the text comes out
                            // unchanged. If the exception is raised, an empty name is stored.
                            s = new String(atts.getValue("name").getBytes(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    tmpCatalog.setCatalogName(s);
                    }
                    if(atts.getValue("url_summary") != null){
                        tmpCatalog.setUrlSummary(atts.getValue("url_summary"));
                    }
                    if(atts.getValue("url_index") != null){
                        tmpCatalog.setUrlIndex(atts.getValue("url_index"));
                    }
                    if(atts.getValue("url_indexaz") != null){
                        tmpCatalog.setUrlIndexAZ(atts.getValue("url_indexaz"));
                    }
                    if(atts.getValue("url_default_prices") != null){
                        tmpCatalog.setDefaultPricesUrl(atts.getValue("url_default_prices"));
                    }
                    if(atts.getValue("url_getText") != null){
                        tmpCatalog.setUrlGetTextFile(atts.getValue("url_getText"));
                    }
                    if(atts.getValue("url_pdfTextContent") != null){
                        tmpCatalog.setUrlPdfTextContent(atts.getValue("url_pdfTextContent"));
                    }
                    // The kta URL comes from a static field of CatalogFragment, not from the
                    // document, and is set whatever the attributes contain.
                    tmpCatalog.setKtaUrl(CatalogFragment.ktaUrl);

                    if(atts.getValue("data_url") != null){
                        tmpCatalog.setDataUrl(atts.getValue("data_url"));
                    }
                    if(atts.getValue("cookieName") != null){
                        tmpCatalog.setCookieName(atts.getValue("cookieName"));
                    }
                    if(atts.getValue("img_extension") != null){
                        tmpCatalog.setImgExtension(atts.getValue("img_extension"));
                    }
                    if(atts.getValue("img_diapo_extension") != null){
                        tmpCatalog.setImgDiapoExtension(atts.getValue("img_diapo_extension"));
                    }
                    if(atts.getValue("offset") != null){
                        // offset must be a plain integer; any other text makes Integer.parseInt
                        // throw NumberFormatException and parsing stops.
                        tmpCatalog.setOffset(Integer.parseInt(atts.getValue("offset")));
                    }
                    if(atts.getValue("size") != null){
                        tmpCatalog.setSize(atts.getValue("size"));
                    }
                    if(atts.getValue("nu") != null){
                        tmpCatalog.setNu(atts.getValue("nu"));
                    }
                    if(atts.getValue("kta_root") != null){
                        tmpCatalog.setKtaRoot(atts.getValue("kta_root"));
                    }
                    if(atts.getValue("productURL") != null){
                        tmpCatalog.setProductURL(atts.getValue("productURL"));
                    }
                    if(atts.getValue("animHotspots") != null){
                        tmpCatalog.setAnimHotspots(atts.getValue("animHotspots"));
                    }
                    if(atts.getValue("showHotspotsAndMaps") != null){
                        tmpCatalog.setShowHotspotsAndMaps(atts.getValue("showHotspotsAndMaps"));
                    }
                    if(atts.getValue("showSuggestionsInSearch") != null){
                        tmpCatalog.setShowSuggestionsInSearch(atts.getValue("showSuggestionsInSearch"));
                    }
                    if(atts.getValue("showTextInSearchResults") != null){
                        tmpCatalog.setShowTextInSearchResults(atts.getValue("showTextInSearchResults"));
                    }
                    if(atts.getValue("showPrices") != null){
                        tmpCatalog.setShowPrices(atts.getValue("showPrices"));
                    }
                    if(atts.getValue("priceSymbol") != null){
                        tmpCatalog.setPriceSymbol(atts.getValue("priceSymbol"));
                    }
                    if(atts.getValue("page0") != null){
                        tmpCatalog.setPage0(atts.getValue("page0"));
                    }
                    if(atts.getValue("page0Size") != null){
                        tmpCatalog.setPage0Size(atts.getValue("page0Size"));
                    }
                    if(atts.getValue("page0Name") != null){
                        tmpCatalog.setPage0Name(atts.getValue("page0Name"));
                    }

                    if(atts.getValue("indexName") != null){
                        tmpCatalog.setIndexName(atts.getValue("indexName"));
                    }
                    if(atts.getValue("indexAZName") != null){
                        tmpCatalog.setIndexAZName(atts.getValue("indexAZName"));
                    }
                    if(atts.getValue("hotspots_and_maps_extension") != null){
                        tmpCatalog.setHotspotsAndMapsExtension(atts.getValue("hotspots_and_maps_extension"));
                    }
                    if(atts.getValue("summaryContainerPosition") != null){
                        tmpCatalog.setSummaryContainerPosition(atts.getValue("summaryContainerPosition"));
                    }
                    if(atts.getValue("searchContainerPosition") != null){
                        tmpCatalog.setSearchContainerPosition(atts.getValue("searchContainerPosition"));
                    }
                    if(atts.getValue("indexAZContainerPosition") != null){
                        tmpCatalog.setIndexAZContainerPosition(atts.getValue("indexAZContainerPosition"));
                    }
                    if(atts.getValue("animMaps") != null){
                        tmpCatalog.setAnimMaps(atts.getValue("animMaps"));
                    }
                    if(atts.getValue("showImageAboveCatalog") != null){
                        tmpCatalog.setShowImageAboveCatalog(atts.getValue("showImageAboveCatalog"));
                    }
                    if(atts.getValue("url_imageAboveCatalog") != null){
                        tmpCatalog.setUrl_imageAboveCatalog(atts.getValue("url_imageAboveCatalog"));
                    }
                }
                ModulesManager.getInstance().addCatalogSource(tmpCatalog);
            }
            //parse pages
            if (parse_catalog_pages){
                // The pages tag completes the CatalogInfo registered for modules_catalog_id with
                // the description, path and orientation given to this handler, plus the page
                // settings below.
                CatalogInfo tmpCatalogInfo = ModulesManager.getInstance().getCatalogById(modules_catalog_id, context);
                tmpCatalogInfo.setCatalogDesc(catalogDesc);
                tmpCatalogInfo.setCatalogPath(catalogPath);
                tmpCatalogInfo.setOrientation(orientation);

                if(atts != null){
                    if(atts.getValue("nr") != null){
                        tmpCatalogInfo.setPagesNr(atts.getValue("nr"));
                    }
                    if(atts.getValue("catalogType") != null){
                        tmpCatalogInfo.setCatalogType(atts.getValue("catalogType"));
                    }
                    if(atts.getValue("jpgSize") != null){
                        tmpCatalogInfo.setJpgSize(atts.getValue("jpgSize"));
                    }
                    if(atts.getValue("mapsrcSize") != null){
                        // mapsrcSize and mapssize set the same value; when both are present,
                        // mapssize wins because it is applied second.
                        tmpCatalogInfo.setMapsSize(atts.getValue("mapsrcSize"));
                    }
                    if(atts.getValue("uploadDate") != null){
                        tmpCatalogInfo.setUploadDate(atts.getValue("uploadDate"));
                    }
                    if(atts.getValue("pagesrcSize") != null){
                        tmpCatalogInfo.setPagesrcSize(atts.getValue("pagesrcSize"));
                    }
                    if(atts.getValue("mapssize") != null){
                        tmpCatalogInfo.setMapsSize(atts.getValue("mapssize"));
                    }
                    if(atts.getValue("diaporamaSize") != null){
                        tmpCatalogInfo.setDiaporamaSize(atts.getValue("diaporamaSize"));
                    }
                    if(atts.getValue("marginTop") != null){
                        tmpCatalogInfo.setMarginTop(atts.getValue("marginTop"));
                    }
                    if(atts.getValue("firstPage") != null){
                        // The stored first page is zero-based: firstPage="3" is stored as 2.
                        // endParsing builds file names from firstPage+i+1, so page index 0 maps to
                        // file "0003".
                        tmpCatalogInfo.setFirstPage(Integer.parseInt(atts.getValue("firstPage")) - 1);
                    }
                    if(atts.getValue("marginLeft") != null){
                        tmpCatalogInfo.setMarginLeft(atts.getValue("marginLeft"));
                    }
                    if(atts.getValue("marginDiapo") != null){
                        tmpCatalogInfo.setMarginDiapo(atts.getValue("marginDiapo"));
                    }
                    if(atts.getValue("summaryRowWithoutImageSize") != null){
                        tmpCatalogInfo.setSummaryRowWithoutImageSize(atts.getValue("summaryRowWithoutImageSize"));
                    }
                    if(atts.getValue("startWithLastVisitedPage") != null){
                        tmpCatalogInfo.setStartWithLastVisitedPage(atts.getValue("startWithLastVisitedPage"));
                    }
                    if(atts.getValue("showPageNumberInGotoSummary") != null){
                        tmpCatalogInfo.setShowPageNumberInGotoSummary(atts.getValue("showPageNumberInGotoSummary"));
                    }
                    if(atts.getValue("showPageImageInGotoSummary") != null){
                        tmpCatalogInfo.setShowPageImageInGotoSummary(atts.getValue("showPageImageInGotoSummary"));
                    }
                }
            }
            //parse maps styles
            if(parse_catalog_maps && parse_catalog_maps_styles){
                // Every opening tag inside a styles section within maps merges its attributes into
                // the style fields and builds a new Map from all of them. For example, styles with
                // linecolor red followed by goto with bgcolor blue gives a goto map with a red
                // line and blue background.
                if(atts != null){
                    if(atts.getValue("linecolor") != null){
                        linecolor = atts.getValue("linecolor");
                    }
                    if(atts.getValue("bgcolor") != null){
                        bgcolor = atts.getValue("bgcolor");
                    }
                    if(atts.getValue("linewidth") != null){
                        linewidth = atts.getValue("linewidth");
                    }
                    if(atts.getValue("linealpha") != null){
                        linealpha = atts.getValue("linealpha");
                    }
                    if(atts.getValue("bgalpha") != null){
                        bgalpha = atts.getValue("bgalpha");
                    }

                    Map map = createNewMap(context, linewidth, linecolor, linealpha, bgcolor, bgalpha);
                    //set default style
                    if (MapsManager.getInstance().getResource("default") == null){
                        MapsManager.getInstance().setResource("default", map);
                    }

                    // The goto and url flags are set at their own opening tags, so the goto or url
                    // element itself registers the map under that key. If both are set, goto wins.
                    if(parse_catalog_maps_goto){
                        if(atts.getValue("linecolor") != null){
                            map.setLinecolor(atts.getValue("linecolor"));
                        }
                        if(atts.getValue("bgcolor") != null){
                            map.setBgcolor(atts.getValue("bgcolor"));
                        }
                        MapsManager.getInstance().setResource("goto", map);
                    } else if(parse_catalog_maps_url){
                        if(atts.getValue("linecolor") != null){
                            map.setLinecolor(atts.getValue("linecolor"));
                        }
                        if(atts.getValue("bgcolor") != null){
                            map.setBgcolor(atts.getValue("bgcolor"));
                        }
                        MapsManager.getInstance().setResource("url", map);
                    }
                }
            }
        }

        // Parse actionDescription
        if ("actionDesc".equals(localName)) {
            // This section is checked whatever other flags are set. Any element in it that carries
            // an id, including actionDesc itself, starts a new description and becomes the parent
            // for the action entries that follow.
            parse_modules_actionDesc = true;
        }
        if (parse_modules_actionDesc){
            if(atts != null){
                if(atts.getValue("id") != null){
                    ActionDescInfos tmpActionDescInfos = new ActionDescInfos();
                    tmpActionDescInfos.setActionDescId(atts.getValue("id"));
                    actionDesc_id = atts.getValue("id");
                    ModulesManager.getInstance().addActionDescSource(tmpActionDescInfos);
                    parent = tmpActionDescInfos;
                }

                // action and actionLib entries go to the current parent, which is either the
                // description or the last queue or pack. If no element with an id has come before,
                // parent is still null and this call throws.
                if("action".equals(localName) || "actionLib".equals(localName)){
                    ActionDescInfo tmpActionDescInfo = new ActionDescInfo();
                    if(atts.getValue("name") != null){
                        tmpActionDescInfo.setName(atts.getValue("name"));
                    }
                    if(atts.getValue("target") != null){
                        tmpActionDescInfo.setTarget(atts.getValue("target"));
                    }
                    if(atts.getValue("trigger") != null){
                        tmpActionDescInfo.setTrigger(atts.getValue("trigger"));
                    }
                    if(atts.getValue("params") != null){
                        tmpActionDescInfo.setParams(atts.getValue("params"));
                    }
                    if(atts.getValue("confirmation") != null){
                        tmpActionDescInfo.setConfirmation(atts.getValue("confirmation"));
                    }
                    if("action".equals(localName)) {
                        tmpActionDescInfo.setType("action");
                    }
                    if("actionLib".equals(localName)) {
                        tmpActionDescInfo.setType("actionLib");
                    }

                    parent.getActions().add(tmpActionDescInfo);
                }
                // A queue or pack is always added to the top-level description, looked up by
                // actionDesc_id, and then becomes the parent. parent is not reset when the queue
                // closes, so later action entries keep landing in it until another queue, a pack
                // or an element with an id starts.
                if("actionQueue".equals(localName) || "actionPack".equals(localName)){
                    ActionDescInfo tmpActionQueueInfo = new ActionDescInfo();
                    if(atts.getValue("name") != null){
                        tmpActionQueueInfo.setName(atts.getValue("name"));
                    }
                    if(atts.getValue("target") != null){
                        tmpActionQueueInfo.setTarget(atts.getValue("target"));
                    }
                    if(atts.getValue("trigger") != null){
                        tmpActionQueueInfo.setTrigger(atts.getValue("trigger"));
                    }
                    if(atts.getValue("params") != null){
                        tmpActionQueueInfo.setParams(atts.getValue("params"));
                    }
                    if(atts.getValue("confirmation") != null){
                        tmpActionQueueInfo.setConfirmation(atts.getValue("confirmation"));
                    }
                    if("actionQueue".equals(localName)) {
                        tmpActionQueueInfo.setType("actionQueue");
                    }
                    if("actionPack".equals(localName)) {
                        tmpActionQueueInfo.setType("actionPack");
                    }

                    ModulesManager.getInstance().getActionDescById(actionDesc_id).getActions().add(tmpActionQueueInfo);

                    parent = tmpActionQueueInfo;
                }
            }
        }
    }

    /**
     * Copies the five style values into a new Map as they are, including nulls for values no style
     * has set yet.
     */
    Map createNewMap(Context context,String linewidth, String linecolor, String linealpha,
                     String bgcolor, String bgalpha){
        Map map = new Map(context);
        map.setLinewidth(linewidth);
        map.setLinecolor(linecolor);
        map.setLinealpha(linealpha);
        map.setBgcolor(bgcolor);
        map.setBgalpha(bgalpha);

        return map;
    }

    /**
     * Picks the starting page index. A requested start page takes priority over the saved
     * position, and a saved position is converted when the device orientation differs from the one
     * saved with it. It needs ScopingManager to hold the Catalog under the id catalog, and
     * ModulesManager to hold its CatalogInfo under that same id.
     */
    void setCurrentPage(){
        Catalog catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
        // Example: startWithPage 5 with offset 2 becomes 7 here. Later, with a stored firstPage of
        // 2, nr_page is 7 - 2 - 1 = 4.
        if(startWithPageHasOffset == 0){
            //add the offset to startWithPage
            startWithPage = startWithPage + catalog.getCatalogInfo().getOffset();
        }
        // With neither a saved-position option nor a requested page, the else branch starts at
        // index 0.
        if(catalog.getCatalogInfo().getStartWithLastVisitedPage() || startWithPage > 0){
            //get position from preferences as starting point
            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The saved position is stored per catalog description and defaults to 0 when it is
            // absent.
            int nr_page = app_preferences.getInt("position" + ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogDesc(),0);
            if(startWithPage > 0){
                nr_page = startWithPage - catalog.getCatalogInfo().getFirstPage() - 1;
            }
            //verify if the orientation inside the catalog starting from page 1 is good by using preferences
            int tmpOrientation = app_preferences.getInt("orientation" + ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogDesc(), 1);
            if(startWithPage > 0){
                //get by default the portrait orientation
                tmpOrientation = 1;
            }
            String catalogType = ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogType();
            // Only when the orientations differ is the index converted between single pages
            // (portrait) and double-page spreads (landscape). Index 0 is never converted.
            if(tmpOrientation == catalog.getOrientation()){
                //set the current page
                catalog.setCurrentPage(nr_page);
            } else {

                //device's orientation is portrait and it was landscape orientation inside the kta
                if(catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_page != 0 && !"doublePageWithDoublePageStart".equals(catalogType)) {
                    // Spread to page: spread 3 becomes page 5 here. For
                    // doublePageWithDoublePageStart catalogs the next branch gives page 6 instead.
                    nr_page = 2 * nr_page - 1;
                } else if(catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_page != 0 && "doublePageWithDoublePageStart".equals(catalogType)){
                    nr_page = 2 * nr_page;
                } else
                    //device's orientation is landscape and it was portrait orientation inside the kta
                    if(catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 0){
                        // Page to spread: even page 4 becomes spread 2. An odd page 5 becomes 2
                        // for doublePageWithDoublePageStart catalogs (integer division) and 3 for
                        // the others (5 / 2 + 1).
                        nr_page = nr_page / 2;
                    } else if(catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 1 && "doublePageWithDoublePageStart".equals(catalogType)){
                        nr_page = nr_page / 2;
                    } else if(catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 1){
                        nr_page = nr_page /2 + 1;
                    }
                catalog.setCurrentPage(nr_page);
            }
        } else {
            catalog.setCurrentPage(0);
        }
    }

    /**
     * Reads the screen size and orientation before any element arrives, because the mainframe and
     * pages branches use them.
     */
    @Override
    public void startDocument() throws SAXException {

        int[] displaySizes = UiUtils.getDisplaySizes(context);
        display_width = displaySizes[0];
        display_height = displaySizes[1];

        orientation = CatalogFragment.getDeviceRealOrientation(context);
    }

    /**
     * Runs only after the whole document, since setCurrentPage needs both the Catalog object and
     * its completed CatalogInfo.
     */
    @Override
    public void endDocument() throws SAXException {
        setCurrentPage();
    }

    /**
     * Clears section flags first, then pops the stacks. Closing skins or mainframe clears its flag
     * before the pop checks, so the closing tag itself pops nothing.
     */
    @Override
    // Called when a tag closes
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if ("skins".equals(localName)) {
            parse_skins = false;
        }

        if ("modules".equals(localName)) {
            parse_modules = false;
        }
        if ("mainframe".equals(localName)) {
            parse_mainframe = false;
        }

        // Parse modules

        if (parse_modules && "catalog".equals(localName)) {
            // Cleared only inside modules, so a catalog tag closed in another section leaves this
            // flag set.
            parse_modules_catalog = false;
        }
        // Parse modes
        if ("modes".equals(localName)) {
            parse_catalog_modes = false;
        }

        // Parse states
        if("displayStates".equals(localName)) {
            parse_catalog_states = false;
        }
        // Parse pages
        if ("pages".equals(localName)) {
            parse_catalog_pages = false;
        }
        // Parse maps
        if ("maps".equals(localName)) {
            parse_catalog_maps = false;
        }
        // Parse maps styles
        if ("styles".equals(localName)) {
            parse_catalog_maps_styles = false;
        }
        // Parse goto
        if ("goto".equals(localName)) {
            parse_catalog_maps_goto = false;
        }
        // Parse url
        if ("url".equals(localName)) {
            parse_catalog_maps_url = false;
        }
        // Parse actionDesc
        if ("actionDesc".equals(localName)) {
            parse_modules_actionDesc = false;
        }

        // Parse Skins
        if (parse_skins) {
            if ("skin".equals(localName)) {
                // Pops the skin pushed by the matching opening tag, so a following sibling skin
                // does not become its child.
                skinsInfo.remove(skinsInfo.size()-1);
            }
        }

        // Parse Mainframe
        if (parse_mainframe) {

            if ("item".equals(localName)){
                // Pops the item or catalog pushed at its start. The mainframe itself is never
                // popped.
                parents.remove(parents.size()-1);
            }

            if ("catalog".equals(localName)){
                parents.remove(parents.size()-1);
            }
        }
    }

    /**
     * Replaces the whole default-prices table of a catalog's database with the given list. The
     * database name is the description with every character that is not a letter or decimal digit
     * removed, followed by "default": "My Cat-2" becomes "MyCat2default".
     */
    public static void feedDefaultPricesDB(Catalog catalog, List<DefaultPriceObject> allDefaultPrices) {

        //replace all default prices in the database
        LogUtils.LOGD(TAG, "feed default prices db");

        DefaultPricesDB defaultPricesDB = new DefaultPricesDB(catalog.getContext(),
                catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+"default");
        defaultPricesDB.open();
        LogUtils.LOGD(TAG, "clear default prices DB content");
        // Existing rows are deleted first. The inserts then run in one transaction, so they are
        // committed together when endTransaction follows setTransactionSuccessful.
        defaultPricesDB.deleteAllDefaultPrices();
        defaultPricesDB.database.beginTransaction();
        int allDefaultPricesSize = allDefaultPrices.size();
        for(int i = 0; i < allDefaultPricesSize; i++){
            // Each entry is rebuilt from its id, price and average price before it is inserted.
            defaultPricesDB.insertDefaultPriceItem(new DefaultPriceObject(
                    allDefaultPrices.get(i).getId(),
                    allDefaultPrices.get(i).getPrice(),
                    allDefaultPrices.get(i).getPriceAverage()));
        }
        defaultPricesDB.database.setTransactionSuccessful();
        defaultPricesDB.database.endTransaction();
        defaultPricesDB.close();
        LogUtils.LOGD(TAG, "done feed default prices DB");

        DefaultPricesDB defaultPricesDB1 = new DefaultPricesDB(catalog.getContext(),
                catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+"default");
        defaultPricesDB1.open();
        defaultPricesDB1.close();
    }
    
    /**
     * Reports true when the Wi-Fi or the mobile network info is in the CONNECTED state. Other
     * network types are not checked, and a null info counts as not connected.
     */
    public boolean connectionAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity)context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean connected = false;
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED){
            connected = true;
        }
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED){
            connected = true;
        }
        return connected;
    }

    /**
     * With prices shown ("true" exactly), the page setup waits for the default-prices task, which
     * calls setPercentageAndVerifyCurrentPage when it ends. Otherwise the page setup runs at once.
     */
    static void continueActivity(final Context context, final Catalog catalog){
        LogUtils.LOGD(TAG, "continue activity true");

        if("true".equals(catalog.getCatalogInfo().getShowPrices())){

            File mfolder = new File(
                    catalog.getCatalogInfo().getCatalogPath()
                            + catalog.getCatalogInfo().getCatalogDesc());
            mfolder.mkdirs();
            boolean downloadDefaultPricesXML = false;

            try {
                String from = catalog.getCatalogInfo().getDefaultPricesUrl();
                String to = mfolder.getAbsolutePath()
                        + "/default.xml";
                File f = new File(mfolder
                        .getAbsolutePath(), "default.xml");
                // A missing or empty default.xml forces a download. Otherwise the task only
                // downloads when the server reports a newer file.
                if((!f.isFile() || f.length() <= 0)){
                    downloadDefaultPricesXML = true;
                }
                DwnDefaultPricesXML dwnDefaultPricesXML = new DwnDefaultPricesXML(f, mfolder, from, to, downloadDefaultPricesXML, context, catalog);
                // Up to API 10, execute is used as is. Later versions use the thread pool so the
                // task does not queue behind other AsyncTasks on the default serial executor.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
                    dwnDefaultPricesXML.execute();
                } else {
                    dwnDefaultPricesXML.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setPercentageAndVerifyCurrentPage(catalog);
        }
    }

    /**
     * Background step that refreshes default.xml when needed, then on the main thread loads it
     * into the prices database and continues the page setup. It holds the file, folder, URLs,
     * download decision, context and catalog given by continueActivity.
     */
    public static class DwnDefaultPricesXML extends AsyncTask<Integer, Integer, Void>{

        File f;
        File folder;
        String from;
        String to;
        boolean downloadDefaultPricesXML;
        Context context;
        Catalog catalog;
        
        DwnDefaultPricesXML(File f, File folder, String from, String to, boolean downloadDefaultPricesXML, Context context, Catalog catalog){
            this.f = f;
            this.folder = folder;
            this.from = from;
            this.to = to;
            this.downloadDefaultPricesXML = downloadDefaultPricesXML;
            this.context = context;
            this.catalog = catalog;
        }
        
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... in) {
            // Without a forced download, the server's Last-Modified time is compared with the
            // local file's modification time. A missing header gives 0, which is never after a
            // file date, so nothing is downloaded. Connection or URL errors are printed and also
            // lead to no download.
            if(!downloadDefaultPricesXML){
                // setFollowRedirects is a static setting, so it turns off automatic redirects for
                // every HttpURLConnection created afterwards in the process, not only this one.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(from).openConnection();
                    conn.setDoInput(true);
                    // The 10000 ms limit covers connecting only; no read timeout is set here.
                    conn.setConnectTimeout(10000);
                    conn.connect();
                    long date = conn.getLastModified();
                    LogUtils.LOGD(TAG, "last modified " + (new Date(date)));
                    if((new Date(date)).after((new Date(f.lastModified())))){
                        downloadDefaultPricesXML = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            if(downloadDefaultPricesXML){
                CatalogFragment.downloadFile(f, folder.getAbsolutePath(), catalog, from, to);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the main thread, so parsing default.xml and writing the database both happen
         * there. setPercentageAndVerifyCurrentPage runs whether or not prices were loaded.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if(downloadDefaultPricesXML){
                InputStream input = null;
                try {
                    // If the stream cannot be opened, input stays null and the database is left
                    // untouched.
                    input = f.toURL().openStream();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<DefaultPriceObject> allDefaultPrices = null;
                if(input != null){
                    try {
                        allDefaultPrices = AllDefaultPricesHandler.parse(input, context);
                    } finally {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A null result from the prices parser leaves the existing database rows in place.
                if(allDefaultPrices != null){
                    feedDefaultPricesDB(catalog, allDefaultPrices);
                }
            }
            setPercentageAndVerifyCurrentPage(catalog);
        }
        
    }
    
    /**
     * Final setup once files and prices are ready: binds page actions, resolves and resizes the
     * mainframe, reports the download percentage and checks the current page on disk. Nothing is
     * done when the activity is finishing.
     */
    static void setPercentageAndVerifyCurrentPage(final Catalog catalog) {
        // to avoid crash when activity is finished and parsing is still in progress
        if(!((Activity)catalog.getContext()).isFinishing()){
            Page currentPage = catalog.getCurrentPageObj();
            if(currentPage != null){
                // A current page with at least two children is expected to hold a NormalPage at
                // index 0 and a ZoomPage at index 1, which get their action descriptions here.
                if(currentPage.getChildCount() >= 2){
                    ((NormalPage)currentPage.getChildAt(0)).setActionString("id:normalPageActions");
                    ((ZoomPage)currentPage.getChildAt(1)).setActionString("id:zoomPageActions");
                }
            }
            Mainframe mainframe = (Mainframe)ScopingManager.getInstance().getObjectById("mainframe");
            if(mainframe != null){
                // Actions are resolved before the resize, and both run only when ScopingManager
                // returns a mainframe.
                mainframe.resolveAction();
                LogUtils.LOGD(TAG, "start resize");
                mainframe.resize();
                LogUtils.LOGD(TAG, "finish resize");
                catalog.setPageDwnd(page_dwnd);
                // Integer percentage, truncated: 37 pages of 120 gives 3700 / 120 = 30. A page
                // count of 0 makes this throw ArithmeticException.
                int percentage = page_dwnd*100/catalog.getCatalogInfo().getPagesNr();
                CatalogFragment fragment = (CatalogFragment)((FragmentActivity)catalog.getContext()).getSupportFragmentManager()
                        .findFragmentByTag("ktaFragment");
                if(fragment != null && fragment.isAdded()){
                    // The progress update happens only when the fragment with the tag ktaFragment
                    // is found and attached.
                    fragment.updateCatalogTitleAndDwndProgress(percentage, catalog);
                }

                // Uses the static folder set by endParsing, together with the current page and the
                // download-all setting.
                FileManager.verifyCurrentPage(folder.getPath(), catalog.getCurrentPage(), catalog.getCatalogInfo().getDwndAll());

                // Database names join the path, the description with letters and digits only, and
                // the index file name up to its first dot: "keywords.xml" gives "keywords". The
                // index A to Z name must not be null here. The result is only logged.
                File oldDb = new File(catalog.getContext().getDatabasePath(catalog.getCatalogInfo().getCatalogPath()+
                        catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+ catalog.getCatalogInfo().getIndexAZName().split("\\.")[0]).getAbsolutePath());
                LogUtils.LOGD(TAG, "index az database exist " + oldDb.exists());

                File oldDb2 = new File(catalog.getContext().getDatabasePath(catalog.getCatalogInfo().getCatalogPath()+
                        catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+ catalog.getCatalogInfo().getIndexName().split("\\.")[0]).getAbsolutePath());

                LogUtils.LOGD(TAG, "index database exist " + oldDb2.exists());
            }
        }
    }
    /**
     * Prepares the catalog folder after parsing. It deletes page and catalog files older than the
     * upload date when the catalog has changed, counts the valid page images in page_dwnd, saves
     * the upload date, then chooses a dialog or continues directly depending on connectivity and
     * the first-visit flag.
     */
    static void endParsing(final Catalog catalog, final Context context){

            // Nothing is done once the activity is finishing. page_dwnd is reset on each run so
            // counts do not add up across runs.
            if (!((Activity) context).isFinishing()) {

                page_dwnd = 0;

            if(catalog != null && catalog.getCatalogInfo() != null){

                //create .nomedia file
                folder = new File(
                        catalog.getCatalogInfo().getCatalogPath()
                                + catalog.getCatalogInfo().getCatalogDesc());
                // Creating .nomedia makes the Android media scanner skip the folder, so page
                // images do not appear in galleries. A creation error is only printed.
                folder.mkdirs();

                File f = new File(folder, ".nomedia");
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                
                //default upload date, 5 May 2012
                Date uploadDate = new Date(1336235940000l);
                // The upload date is parsed as year-month-day with a fixed US locale. If parsing
                // fails, the fallback date above is kept.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                try {
                    LogUtils.LOGD(TAG, "upload date "
                            + catalog.getCatalogInfo().getUploadDate());
                    uploadDate = df.parse(catalog.getCatalogInfo().getUploadDate());

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Upload date saved per catalog description on the last run; an empty string means
                // none has been saved yet.
                String uploadDateFromPreferences = sharedPrefs.getString("uploadDate"+catalog.getCatalogInfo().getCatalogDesc(), "");
                boolean folderEmpty = true;

                // A listing with two or fewer entries, such as the .nomedia file just created,
                // still counts as empty. A null listing also counts as empty.
                File[] contents = folder.listFiles();
                if(contents != null && contents.length > 2){
                    folderEmpty = false;
                }

                // rename .jpg page images left by an older module to the current image extension
                if("".equals(uploadDateFromPreferences) && !folderEmpty){
                    // Runs only with no saved upload date and existing files. Page names are the
                    // page number padded to four digits: with a stored firstPage of 0, index 0 is
                    // "0001.jpg", which is renamed to "0001" plus the current image extension.
                    LogUtils.LOGD(TAG, "rename  images from old module");
                    int pagesNr = catalog.getCatalogInfo().getPagesNr();
                    for (int i = 0; i < pagesNr; i++) {
                        String formatedi = String.format(Locale.US, "%04d", catalog.getCatalogInfo().getFirstPage()+i+1);
                        File image = new File(folder, formatedi + ".jpg");
                        if(image.exists()){
                            image.renameTo(new File(folder, formatedi
                                    + catalog.getCatalogInfo().getImgExtension()));
                        }
                    }
                }

                // Stale files are checked when the saved date differs from the document's upload
                // date, or when files exist but no date has been saved. Otherwise the else branch
                // only counts the page images already present.
                if(!"".equals(uploadDateFromPreferences) && !uploadDateFromPreferences.equals(catalog.getCatalogInfo().getUploadDate())

                        //catalog was updated, or files exist without a stored upload date
                        ||
                        !folderEmpty && "".equals(uploadDateFromPreferences)){

                    int pagesNr = catalog.getCatalogInfo().getPagesNr();
                    long uploadDateTime = uploadDate.getTime();


                    // For each page, every file with a modification time before the upload date is
                    // deleted. Main images that are kept add to page_dwnd, so the count includes
                    // only up-to-date pages.
                    for (int i = 0; i < pagesNr; i++) {

                        if(i == 0){
                            LogUtils.LOGD(TAG, "verify first element if must be deleted");
                        }

                        if(i == catalog.getCatalogInfo().getPagesNr()-1){
                            LogUtils.LOGD(TAG, "verify last element if must be deleted");
                        }

                        String formatedi = String.format(Locale.US, "%04d", catalog.getCatalogInfo().getFirstPage()+i+1);

                        File image = new File(folder, formatedi
                                + catalog.getCatalogInfo().getImgExtension());

                        File vImage = new File(folder, formatedi
                                + catalog.getCatalogInfo().getImgDiapoExtension());

                        File xml = new File(folder, formatedi
                                + catalog.getCatalogInfo().getHotspotsAndMapsExtension());

                        // to check data for search for each page
                        File txt = new File(folder, formatedi + ".txt");

                        // to check data for prices for each page
                        File price = new File(folder, formatedi + "prix.xml");

                        if (image.isFile()) {
                            if (uploadDateTime > image.lastModified()) {
                                LogUtils.LOGD(TAG, "page modified"+formatedi);
                                image.delete();

                            } else {
                                page_dwnd++;
                            }
                        }

                        if (vImage.isFile()) {
                            if (uploadDateTime > vImage.lastModified()) {
                                LogUtils.LOGD(TAG, "v page modified"+formatedi);
                                vImage.delete();
                            }
                        }


                        // Price, hotspot-and-map and text files are checked only when the matching
                        // catalog option is exactly "true"; the slideshow image is always checked.
                        if("true".equals(catalog.getCatalogInfo().getShowPrices())){
                            if (price.isFile()) {
                                if (uploadDateTime > price.lastModified()) {
                                    LogUtils.LOGD(TAG, "price modified"+formatedi);
                                    price.delete();
                                }
                            }
                        }

                        if("true".equals(catalog.getCatalogInfo().getShowHotspotsAndMaps())){
                            if (xml.isFile()) {
                                if (uploadDateTime > xml.lastModified()) {
                                    LogUtils.LOGD(TAG, "xml modifiedformatedi");
                                    xml.delete();
                                }
                            }
                        }

                        if("true".equals(catalog.getCatalogInfo().isShowTextInSearchResults())){
                            if (txt.isFile()) {
                                if (uploadDateTime > txt.lastModified()) {
                                    LogUtils.LOGD(TAG, "txt modifiedformatedi");
                                    txt.delete();
                                }
                            }
                        }

                    }
                    
                    //delete the other catalog files older than the upload date
                    File getText = new File(folder, "getText.js");
                    // Files shared by the whole catalog (text script, keyword index, default
                    // prices, A to Z index, summary) follow the same rule: older than the upload
                    // date means deleted.
                    if(getText.isFile()){
                        if(uploadDateTime > getText.lastModified()){
                            LogUtils.LOGD(TAG, "get text js modified");
                            getText.delete();
                        }
                    }

                    File keywords = new File(folder, catalog.getCatalogInfo().getIndexName());
                    if(keywords.isFile()){
                        if(uploadDateTime > keywords.lastModified()){
                            LogUtils.LOGD(TAG, "keywords modified");
                            keywords.delete();
                        }
                    }
                    
                    File defaultPrices = new File(folder, "default.xml");
                    if(defaultPrices.isFile()){
                        if(uploadDateTime > defaultPrices.lastModified()){
                            LogUtils.LOGD(TAG, "defaultPrices modified");
                            defaultPrices.delete();
                        }
                    }
                    
                    // The A to Z index is checked only when the catalog names one.
                    if(catalog.getCatalogInfo().getIndexAZName() != null){
                        File indexAZ = new File(folder, catalog.getCatalogInfo().getIndexAZName());
                        if(indexAZ.isFile()){
                            if(uploadDateTime > indexAZ.lastModified()){
                                LogUtils.LOGD(TAG, "indexAZ modified");
                                indexAZ.delete();
                            }
                        }
                    }
                    File summary = new File(folder, catalog.getContext().getResources().getString(R.string.summaryFileName));
                    if(summary.isFile()){
                        if(uploadDateTime > summary.lastModified()){
                            LogUtils.LOGD(TAG, "summary modified");
                            summary.delete();
                        }
                    }
                } else {

                    // Nothing changed since the last run, so page images are only counted, with no
                    // deletion.
                    int pagesNr = catalog.getCatalogInfo().getPagesNr();
                    for (int i = 0; i < pagesNr; i++) {

                        if(i == 0){
                            LogUtils.LOGD(TAG, "verify first element if exists");
                        }

                        if(i == catalog.getCatalogInfo().getPagesNr()-1){
                            LogUtils.LOGD(TAG, "verify last element if exists");
                        }

                        String formatedi = String.format(Locale.US, "%04d", catalog.getCatalogInfo().getFirstPage() + i+1);

                        File image = new File(folder, formatedi
                                + catalog.getCatalogInfo().getImgExtension());

                        if(image.isFile()){
                            page_dwnd ++;
                        }

                    }
                }

                // The new upload date is saved whichever branch ran. commit writes synchronously,
                // so the next run compares against this value.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("uploadDate" + catalog.getCatalogInfo().getCatalogDesc(), catalog.getCatalogInfo().getUploadDate());
                editor.commit();

                // Values of the per-catalog first-visit preference; an absent preference reads as
                // the first visit.
                final int FIRST_TIME_IN_KTA = 0;
                final int NOT_FIRST_TIME_IN_KTA = 1;

                // The progress bar is hidden while a dialog is shown and made visible again when
                // its OK button continues loading.
                final ProgressBar progressBar = (ProgressBar)((Activity)catalog.getContext()).findViewById(R.id.progressBar);

                        // Offline there are three cases: no page downloaded, so the activity
                        // closes after OK; some pages downloaded, so after OK the catalog
                        // continues without downloading the rest; all pages downloaded, so it
                        // continues at once with no dialog.
                        if(!UiUtils.connectionAvailable(context)){

                            AlertDialog.Builder builderW = new AlertDialog.Builder(context);

                            // Every dialog here is not cancelable, so only its OK button leads on,
                            // either to closing or to continueActivity.
                            if(page_dwnd == 0){
                                // No connection and no page downloaded yet
                     builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                             int id) {
                             dialog.cancel();
                             ((Activity) catalog.getContext()).finish();
                         }
                     });
                                progressBar.setVisibility(View.GONE);
                                builderW.setCancelable(false);
                                builderW.setMessage(R.string.ktaNotDownloaded)
                                        .create().show();
                            } else if(page_dwnd != catalog.getCatalogInfo().getPagesNr()){

                                // No connection and only some pages downloaded
                                builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                             int id) {
                             dialog.cancel();
                             progressBar.setVisibility(View.VISIBLE);
                             catalog.getCatalogInfo().setDwndAll("n");
                             continueActivity(context, catalog);
                         }
                     });
                                // page_dwnd is above 0 but below the page count: the offline
                                // dialog is shown, and its OK sets download-all to "n" before
                                // continuing.
                                progressBar.setVisibility(View.GONE);
                                builderW.setCancelable(false);
                                builderW.setMessage(R.string.kta_offline)
                                        .create().show();
                            } else {

                                // All pages downloaded, no download of the other files
                                catalog.getCatalogInfo().setDwndAll("n");
                                continueActivity(context, catalog);
                            }
                            
                        } else {
                            // Online, the first-visit flag defaults to first time and the
                            // download-all choice defaults to "y"; both are stored per catalog
                            // description.
                            int openAppli = sharedPrefs.getInt("openAppliPref"+catalog.getCatalogInfo().getCatalogDesc(), FIRST_TIME_IN_KTA);
                            final String dwndAll = sharedPrefs.getString("dwndAll"+catalog.getCatalogInfo().getCatalogDesc(), "y");

                            if(openAppli == FIRST_TIME_IN_KTA) {
                                // The first-visit flag is saved before the dialog is shown, so the
                                // dialog appears only once per catalog even if this run is
                                // interrupted.
                                editor.putInt("openAppliPref"+catalog.getCatalogInfo().getCatalogDesc(), NOT_FIRST_TIME_IN_KTA);
                                editor.commit();
                                AlertDialog.Builder builderW = new AlertDialog.Builder(context);
                                builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                             int id) {
                             dialog.cancel();
                             progressBar.setVisibility(View.VISIBLE);
                             catalog.getCatalogInfo().setDwndAll(dwndAll);
                             continueActivity(context, catalog);
                         }
                     });
                                progressBar.setVisibility(View.GONE);
                                builderW.setCancelable(false);
                                builderW.setMessage(R.string.load_during_navigation)
                                        .create().show();
                            } else {
                                // Connection available, not the first time in the KTA
                                catalog.getCatalogInfo().setDwndAll(dwndAll);
                                // On later visits the stored download-all choice is applied and
                                // loading continues with no dialog.
                                continueActivity(context, catalog);
                            }
                        }
                
            }
        }
}
}
