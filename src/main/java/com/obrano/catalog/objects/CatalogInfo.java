/*
 * Holds the settings of one catalog, mostly as strings that setters store unchanged. Some setters
 * interpret their text: flag setters compare against "true" or "false", numeric setters call
 * Integer.parseInt, and setModeDouble reads catalogType, so setCatalogType must run first. Most
 * URL getters put kta_url in front of a relative path each time they are called.
 * setUrl_imageAboveCatalog adds the prefix once, when it is called, so kta_url must already be set
 * by then. The Context is used only to scale the diaporama margin by screen density.
 */
package com.obrano.catalog.objects;

import android.content.Context;
import android.content.res.Configuration;

public class CatalogInfo {
    /**
     * Read only by getMarginDiapo for the display density, so it must be non-null before that
     * getter is called.
     */
    Context context;

	public CatalogInfo ( Context catalogActivity )
	{
		context = catalogActivity;
	}
	
    /**
     * The three container positions start as "left" until a setter replaces them; setters store
     * any string as given and check nothing.
     */
    private String indexAZContainerPosition = "left";
    private String searchContainerPosition = "left";
    private String summaryContainerPosition = "left";
	public String getIndexAZContainerPosition() {
		return indexAZContainerPosition;
	}
	public void setIndexAZContainerPosition(String indexAZContainerPosition) {
		this.indexAZContainerPosition = indexAZContainerPosition;
	}
	
	public String getSearchContainerPosition() {
		return searchContainerPosition;
	}
	public void setSearchContainerPosition(String searchContainerPosition) {
		this.searchContainerPosition = searchContainerPosition;
	}
	
    private boolean animMaps;
	public boolean getAnimMaps(){
		return animMaps;
	}
	/**
	 * Only the exact string "true" changes the flag. Any other value, null included, leaves it as
	 * it was, so once true it cannot be turned back to false through this setter.
	 */
	public void setAnimMaps(String animMaps) {
		if ("true".equals(animMaps))
		{
			this.animMaps = true;
		}
	}
	
	public String getSummaryContainerPosition() {
		return summaryContainerPosition;
	}
	public void setSummaryContainerPosition(String summaryContainerPosition) {
		this.summaryContainerPosition = summaryContainerPosition;
	}
	    
	private boolean showSuggestionsInSearch;
	public boolean getShowSuggestionsInSearch()
	{
		return this.showSuggestionsInSearch;
	}
	
	/**
	 * Exactly "true" gives true and every other value, null included, gives false; the two
	 * branches together cover every input.
	 */
	public void setShowSuggestionsInSearch( String showSuggestionsInSearch )
	{
		if ( "true".equals(showSuggestionsInSearch) == false )
		{
			this.showSuggestionsInSearch = false;
		} 
		else if ( "true".equals(showSuggestionsInSearch) == true )
		{
			this.showSuggestionsInSearch = true;
		}
	}
	
	/**
	 * Starts true and can only be switched off: any value other than "true" sets false, while
	 * "true" keeps the current value.
	 */
	private boolean showTextInSearchResults = true;
	public boolean isShowTextInSearchResults() {
	    return showTextInSearchResults;
	}
	public void setShowTextInSearchResults(String showTextInSearchResults) {
	    if (!"true".equals(showTextInSearchResults)) {
	        this.showTextInSearchResults = false;
	    }
	}
	
    private String priceSymbol;
	public String getPriceSymbol() {
        return priceSymbol;
    }
    public void setPriceSymbol(String priceSymbol) {
        this.priceSymbol = priceSymbol;
    }

    private String productURL;
	public String getProductURL() {
        return productURL;
    }
    public void setProductURL (String productURL) {
        this.productURL = productURL;
    }

    private String uploadDate;
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
	/**
	 * Declared after its accessors; where a field is declared in the class makes no difference to
	 * how it behaves.
	 */
	private String catalogId;
	public String getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	private String startMode;
	public String getStartMode() {
		return startMode;
	}
	public void setStartMode(String startMode) {
		this.startMode = startMode;
	}
	
	private String catalogName;
	public String getCatalogName() {
		return catalogName;
	}
	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	
	private String catalogDesc;
	public String getCatalogDesc() {
		return catalogDesc;
	}
	public void setCatalogDesc(String catalogDesc) {
		this.catalogDesc = catalogDesc;
	}

	private String catalogPath;
	public String getCatalogPath() {
		return catalogPath;
	}
	public void setCatalogPath(String catalogPath) {
		this.catalogPath = catalogPath;
	}

	/**
	 * Defaults to 0 until set; it is stored as given, unlike the string-parsing numeric setters
	 * further down.
	 */
	private int firstPage = 0;
	public int getFirstPage() {
		return firstPage;
	}
	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}

	private int offset;
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	private String page0;
	public String getPage0() {
		return page0;
	}
	public void setPage0(String page0) {
		// An empty string is stored as null, so callers only need a null check to see whether a
		// first page is configured.
		if ("".equals(page0)) this.page0 = null;
		else this.page0 = page0;
	}

	private String page0Name;
	public String getPage0Name() {
		return page0Name;
	}
	public void setPage0Name(String page0_name) {
		this.page0Name = page0_name;
	}

	private String page0Size;
	public String getPage0Size() {
		return page0Size;
	}
	public void setPage0Size(String size) {
		this.page0Size = size;
	}

	private String indexName;
	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	
	private String indexAZName = "";
	public String getIndexAZName() {
		return indexAZName;
	}
	public void setIndexAZName(String indexAZName) {
		this.indexAZName = indexAZName;
	}
	
	private String hotspotsAndMapsExtension;
	public String getHotspotsAndMapsExtension() {
		return hotspotsAndMapsExtension;
	}
	public void setHotspotsAndMapsExtension(String hotspotsAndMapsExtension) {
		this.hotspotsAndMapsExtension = hotspotsAndMapsExtension;
	}


	private String url_summary;
	/**
	 * This getter and the ones below for index, default prices, index AZ and the text file add
	 * kta_url when called, so a later setKtaUrl changes all of them. setKtaUrl has to run before
	 * any of them is read.
	 */
	public String getUrlSummary() {
		return kta_url + url_summary;
	}
	public void setUrlSummary(String url_summary) {
		this.url_summary = url_summary;
	}	
	
	private String url_index;
	public String getUrlIndex() {
		return kta_url + url_index;
	}
	public void setUrlIndex(String url_index) {
		this.url_index = url_index;
	}
	private String url_default_prices;
	public String getDefaultPricesUrl() {
		return kta_url + url_default_prices;
	}
	public void setDefaultPricesUrl(String url_default_prices) {
		this.url_default_prices = url_default_prices;
	}
	
	private String url_indexaz;
	public String getUrlIndexAZ() {
		return kta_url + url_indexaz;
	}
	public void setUrlIndexAZ(String url_indexaz) {
		this.url_indexaz = url_indexaz;
	}
	
	
	private boolean startWithLastVisitedPage;
	public boolean getStartWithLastVisitedPage() {
		return startWithLastVisitedPage;
	}
	public void setStartWithLastVisitedPage(String startWithLastVisitedPage) {
		// Only the exact string "false" disables it; null, an empty string or any other text count
		// as true.
		this.startWithLastVisitedPage = !"false".equals(startWithLastVisitedPage);
	}
	
	
	private String url_getText;
	public String getUrlGetTextFile() {
		return kta_url + url_getText;
	}
	public void setUrlGetTextFile(String url_getText) {
		this.url_getText = url_getText;
	}
	
	private String urlPdfTextContent;
	public String getUrlPdfTextContent() {
		// Falls back to data_url when no text-content path was set, so setDataUrl alone is enough
		// to make this getter return a usable value.
		return kta_url + (urlPdfTextContent != null ? urlPdfTextContent : data_url);
	}
	public void setUrlPdfTextContent(String pdfTextFile) {
		this.urlPdfTextContent = pdfTextFile;
	}

	private String animHostpots;
	public String getAnimHotspots() {
		return animHostpots;
	}
	public void setAnimHotspots(String animHotspots) {
		this.animHostpots = animHotspots;
	}
	
	private String showHotspotsAndMaps;
	public String getShowHotspotsAndMaps() {
		return showHotspotsAndMaps;
	}
	public void setShowHotspotsAndMaps(String showHotspotsAndMaps) {
		this.showHotspotsAndMaps = showHotspotsAndMaps;
	}
	
	/**
	 * Stored as text starting at "false" and returned as given; callers must compare the strings
	 * themselves.
	 */
	private String showPrices = "false";
	public String getShowPrices() {
		return showPrices;
	}
	public void setShowPrices(String showPrices) {
		this.showPrices = showPrices;
	}
	
	private String size;
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	
	private String kta_url;
	public String getKtaUrl() {
		return kta_url;
	}
	public void setKtaUrl(String url) {
		this.kta_url = url;
	}
	
	/**
	 * Can also be set by setModeDouble, which forces portrait for simplePage catalogs.
	 */
	private int orientation;
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	
	private String nu;
	public String getNu() {
		return nu;
	}
	public void setNu(String nu) {
		this.nu = nu;
	}
	
	private String dwnd_all;
	public String getDwndAll() {
		return dwnd_all;
	}
	public void setDwndAll(String dwnd_all) {
		this.dwnd_all = dwnd_all;
	}
	
	
	private int summaryRowWithoutImageSize;
	public int getSummaryRowWithoutImageSize() {
		return summaryRowWithoutImageSize;
	}
	public void setSummaryRowWithoutImageSize(String size) {
		// Integer.parseInt throws NumberFormatException for null or non-numeric text. Any parsed
		// value below 100 is raised to 100: "80" gives 100 and "150" gives 150.
		this.summaryRowWithoutImageSize = Integer.parseInt(size);
		if (this.summaryRowWithoutImageSize < 100) {
		    this.summaryRowWithoutImageSize = 100;
		}
	}
	
	private String data_url;
	public String getDataUrl() {
		return data_url;
	}
	public void setDataUrl(String data_url) {
		this.data_url = data_url;
	}
	
	
	private String kta_root;
	public String getKtaRoot() {
		return kta_root;
	}
	public void setKtaRoot(String ktaRoot) {
		this.kta_root = ktaRoot;
	}
	
	private int pagesNr;
	public int  getPagesNr() {
		return pagesNr;
	}
	public void  setPagesNr(String pages_nr) {
		// The parse throws NumberFormatException for null or non-numeric text, and so do the
		// margin setters below.
		this.pagesNr = Integer.parseInt(pages_nr);
	}
	
	
	private String jpgSize;
	public String getJpgSize() {
		return jpgSize;
	}
	public void setJpgSize(String size) {
		this.jpgSize = size;
	}
	
	
	private String pageSrcSize;
	public String getPagesrcSize() {
		return pageSrcSize;
	}
	public void setPagesrcSize(String pagesrcSize) {
		this.pageSrcSize = pagesrcSize;
	}
	
	private String mapsSize;
	public String getMapsSize() {
		return mapsSize;
	}
	public void setMapsSize(String size) {
		this.mapsSize = size;
	}
	
	private String diaporamaSize;
	public String getDiaporamaSize() {
		return diaporamaSize;
	}
	public void setDiaporamaSize(String diaporamaSize) {
		this.diaporamaSize = diaporamaSize;
	}
	
	private int marginTop;
	public int getMarginTop() {
		return marginTop;
	}
	public void setMarginTop(String marginTop) {
		this.marginTop = Integer.parseInt(marginTop);
	}
	
	private int marginLeft;
	public int getMarginLeft() {
		return marginLeft;
	}
	public void setMarginLeft(String marginLeft) {
		this.marginLeft = Integer.parseInt(marginLeft);
	}
	
	private int marginDiapo;
	public int getMarginDiapo() {
		// Turns the stored margin, read as density-independent pixels, into physical pixels. With
		// marginDiapo 10 and density 2.0 the result is 20; with density 1.5 and margin 5, 7.5 is
		// cut down to 7.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((float) marginDiapo * scale);
	}
	public void setMarginDiapo(String marginDiapo) {
		this.marginDiapo = Integer.parseInt(marginDiapo);
	}	
	
	
	private boolean modeDouble;
	public boolean getModeDouble() {
		return modeDouble;
	}
	public void setModeDouble(String modeDouble) {
		// Exactly "true" turns double mode on. Otherwise a catalogType of "simplePage" turns it on
		// too and forces portrait orientation, so modeDouble "false" with type "simplePage" still
		// ends as true and portrait. Any other case gives false. If catalogType has not been set
		// yet, it is null and the simplePage branch is skipped.
		if ("true".equals(modeDouble))
			this.modeDouble = true;
		else if ("simplePage".equals(catalogType)) {
		    setOrientation(Configuration.ORIENTATION_PORTRAIT);
		    this.modeDouble = true;
		}
		else
			this.modeDouble = false;
	}
	
	private String cookieName;
	public String getCookieName() {
    	return this.cookieName;
    }
    public void setCookieName(String cookieName) {
    	this.cookieName = cookieName;
    }
	
    private String imgExtension;
	public String getImgExtension() {
		return imgExtension;
	}
	public void setImgExtension(String imgExtension) {
		this.imgExtension = imgExtension;
	}
	
	private String catalogType;
	public String getCatalogType() {
		return catalogType;
	}
	public void setCatalogType(String catalogType) {
		this.catalogType = catalogType;
	}
	
	private String imgDiapoExtension;
	public String getImgDiapoExtension() {
		return imgDiapoExtension;
	}
	public void setImgDiapoExtension(String imgDiapoExtension) {
		this.imgDiapoExtension = imgDiapoExtension;
	}

	private String url_numbering;
	public String getUrl_numbering() {
		return url_numbering;
	}
	public void setUrl_numbering(String url_numbering) {
		this.url_numbering = url_numbering;
	}
	
	/**
	 * These two summary flags default to the string "true" and are stored as given.
	 */
	private String showPageNumberInGotoSummary = "true";
	public String getShowPageNumberInGotoSummary() {
		return showPageNumberInGotoSummary;
	}
	public void setShowPageNumberInGotoSummary(
			String showPageNumberInGotoSummary) {
		this.showPageNumberInGotoSummary = showPageNumberInGotoSummary;
	}	
	
	private String showPageImageInGotoSummary = "true";
	public String getShowPageImageInGotoSummary() {
		return showPageImageInGotoSummary;
	}
	public void setShowPageImageInGotoSummary(
			String showPageImageInGotoSummary) {
		this.showPageImageInGotoSummary = showPageImageInGotoSummary;
	}	
	
    private String url_imageAboveCatalog;

    private String showImageAboveCatalog;
    public String getShowImageAboveCatalog() {
        return showImageAboveCatalog;
    }
    public void setShowImageAboveCatalog(String showImageAboveCatalog) {
        this.showImageAboveCatalog = showImageAboveCatalog;
    }

    public String getUrl_imageAboveCatalog() {
        return url_imageAboveCatalog;
    }
    public void setUrl_imageAboveCatalog(String url_imageAboveCatalog) {
        // Unlike the other URL fields, the prefix is added here rather than in the getter, so it
        // uses whatever kta_url holds at this moment, and later changes to kta_url are not
        // applied.
        this.url_imageAboveCatalog = this.kta_url + url_imageAboveCatalog;
    }

}
