/*
 * Runs a text search over a catalog and fills a scrolling list with one result row per matching
 * page. startAction resets the shared static state and starts DwnIndexFiles, which fetches the
 * index and getText files off the UI thread. Its onPostExecute reads the accent tables, rebuilds
 * the search view and scroll, and then either shows prefix suggestions or calls initializeSearch.
 * initializeSearch looks the folded query up in the index database, intersecting page sets for
 * multi-word queries, sizes the first batch of rows and starts Dwn_task. Dwn_task downloads
 * thumbnails and page text in the background, then calls loadSearchResults once per row on the UI
 * thread. Most state is static because the static Dwn_task and the static loadSearchResults read
 * it, so startAction has to run first.
 */
package com.obrano.catalog.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrano.BuildMode;
import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.DBConnector;
import com.obrano.catalog.ManageIndexFile;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.SearchItem;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;
import com.obrano.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 *  Initiator : Txt
 * 	Target : Catalog
 *
 *  Called when the user starts a search. This class determines the search results and displays them
 *  to the user.
 */
@SuppressWarnings("unused")
public class ShowSearchResultAction extends AbstractAction  {

	private static final String TAG = "ShowSearchResultAction";
	int summary_btn_height = 0;

	AbstractContainer summary_btn;

    /**
     * Raw text of the getText file, set in DwnIndexFiles.onPostExecute only when its download
     * succeeded; the two accent tables are cut out of it.
     */
    String getTextContent;
	/**
	 * Set the first time the offline dialog opens in loadSearchResults; while it stays true the
	 * dialog is not opened again.
	 */
	public static boolean search_offline;
	/**
	 * Search input object looked up by the id "searchField"; its height sizes the no-result
	 * messages and offsets the scroll outside index AZ mode.
	 */
	static Txt searchField;
	public static String wordToFoundWithAccents;
	/**
	 * Query after accent folding and US-locale lowercasing; this is the form matched against the
	 * index database and against page text.
	 */
	public static String wordToFoundWithoutAccents;
    /**
     * Snippet window around a match: characters kept before it and after it. loadSearchResults
     * resets them on each call, and the per-word fallback lowers the after-width to 100.
     */
    public static int nrCharsBeforeWord = 20;
    public static int nrCharsAfterWord = 200;
    /**
     * Index of the current match in the folded page text, or -1 when the word is absent; it
     * decides whether the per-word fallback runs.
     */
    public static int posOfWordInPdf;
    /**
     * Catalog top margin in pixels, used as padding inside rows, as the gap between rows and in
     * row-per-screen math.
     */
    public static int topMargin;
	/**
	 * Latest row-loading task, kept in a static field after initializeSearch starts it.
	 */
	public static Dwn_task dwn_Task;

	/**
	 * Running y offset where the next result row starts; loadSearchResults adds each row's height
	 * plus topMargin to it.
	 */
	public static int total_rows_height;

	/**
	 * Catalog the search runs on, taken from the action's target in startAction and read by every
	 * nested task.
	 */
	public static Catalog catalog;
	/**
	 * Parallel character tables: the char at index i of withAccents is replaced by the char at
	 * index i of withoutAccents. Both are null until DwnIndexFiles parses the getText file.
	 */
	public static String withAccents;
	public static String withoutAccents;

	/**
	 * Index entry for the query with its page list, and the entry for its plural form when one
	 * exists with pages; null means no match.
	 */
	public static SearchItem searchWord;
	public static SearchItem searchWordPl;
	/**
	 * Text of the current page as stored, and its folded lowercase copy; searches run on the copy
	 * and snippets are cut from the original at the same indexes.
	 */
	public static String pdfTextContentWithAccents;
	public static String pdfTextContentWithoutAccents;

	/**
	 * Scroll container holding the result rows; replaced on every search and removed from the
	 * catalog before the next one is built.
	 */
	public static SearchScroll searchScroll;

	/**
	 * Local catalog folder where thumbnails are stored and looked up by zero-padded page name.
	 */
	public static File folder;
	/**
	 * Index database connector for the multi-word path, created in DwnIndexFiles.onPostExecute
	 * from the catalog name and index file name.
	 */
	DBConnector dbConnector;
	ListView mListView;
	ProgressBar progressBar;
	int leftMargin;
	/**
	 * Thumbnail size parsed from the catalog's "width|height" diaporama setting in startAction.
	 */
	public static int diapoWidth;
	public static int diapoHeight;
	/**
	 * Index helper created in DwnIndexFiles.doInBackground; it downloads and loads the index,
	 * getText and page-text files, so it is null until that task runs.
	 */
	public static ManageIndexFile obj;

	public static int scrollWidth;
	public static int scrollHeight;

	/**
	 * Left inset of rows and messages inside the scroll, equal to the catalog's diapo margin.
	 */
	public static int newXPos;
	/**
	 * Batch bookkeeping: rows built per batch, rows already handled, rows that fit on screen, and
	 * the total matching rows (singular plus plural pages).
	 */
	public static int rowsToLoadOnce = 0;
	public static int rowsLoaded = 0;
	public static int rowsOnScreen = 0;
	public static int totalRowsToLoad = 0;

	/**
	 * Extra vertical offset added to each new row's top; reset to 0 at the start of each search.
	 */
	public static int total_move_on_y = 0;

	/**
	 * Words of a multi-word query longer than two characters, rebuilt on each search outside index
	 * AZ mode.
	 */
	public static ArrayList<String> multiWordsArray = new ArrayList<String>();

	/**
	 * Only stores the action arguments through AbstractAction; the work starts in startAction.
	 */
	public ShowSearchResultAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			Boolean mustBeConfirmed, Map<String, String> paramsObject) {

		super(caller, initiator, target, mustBeConfirmed, paramsObject);

		LogUtils.LOGD(TAG, "show search result action constructor");
	}


	/**
	 * Builds one result row for the page at posPages of searchItem and appends it to searchScroll
	 * at the running y offset. The page text must already be loadable through obj, and
	 * withAccents, searchWord, searchScroll and the layout sizes must be set. isPluralForm is true
	 * when searchItem is the plural entry, and expression holds the separate words of a multi-word
	 * query or is null.
	 */
	public static void loadSearchResults(SearchItem searchItem, int posPages, int nrOfRow,
			boolean isPluralForm, String wordToFoundWithoutAccents, ArrayList <String> expression) {

        // The offline-warning switch is stored per catalog under "showOfflineAlerts" plus the
        // catalog description, and defaults to true.
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(catalog.getContext());

        boolean connection_warn = sharedPrefs.getBoolean("showOfflineAlerts" +
                catalog.getCatalogInfo().getCatalogDesc(), true);

        // The dialog opens only when the preference allows it, no connection is available and
        // search_offline is still false; the flag is set before the dialog opens, so later rows of
        // the same batch skip it.
        if(connection_warn && !UiUtils.connectionAvailable(catalog.getContext()) && !search_offline){
            search_offline = true;
            AlertDialog.Builder builderW = new AlertDialog.Builder(catalog.getContext());

            builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderW.setMessage(R.string.kta_offline).create().show();
        }

        // Loads the stored text of the catalog page for this row; Dwn_task.doInBackground requests
        // that page's text with downloadPdfTextContent before onPostExecute calls this method.
        pdfTextContentWithAccents = obj.loadPdfTextContent(searchItem.getPagesSeparated().get(posPages));

		LogUtils.LOGD(TAG, "pdfTextContentWithAccents " + pdfTextContentWithAccents);

		pdfTextContentWithoutAccents = pdfTextContentWithAccents;

		// Folds accents by replacing every occurrence of withAccents[j] with withoutAccents[j], so
		// withoutAccents needs at least as many chars as withAccents. Each replacement swaps one
		// char for one char, so indexes found in the folded copy are reused as indexes into the
		// accented text.
		int withAccentsLength = withAccents.length();

		for (int j = 0; j < withAccentsLength; j++) {
			pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.replace(withAccents.charAt(j), withoutAccents.charAt(j));
		}
        // Lowercasing with Locale.US keeps the result independent of the device language.
        pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.toLowerCase(Locale.US);

		String searchResultTVContent = "";

		int actualIndex = 0;
		int indexOfWordInSearchResult = 0;

        ArrayList <Integer> posOfWordInSearchResultList = new ArrayList<Integer>();
        ArrayList <Integer> posOfWordInPdfList = new ArrayList<Integer>();
        ArrayList <String> searchResultList = new ArrayList<String>();
		Boolean expressionFound = false;

		// Keeps the query as passed in, before the leading-zero rewrite below; it prefixes the
		// combined text when the per-word fallback is shown.
		String expressionString = wordToFoundWithoutAccents;
		// These are static, so they are reset here; otherwise the fallback's 100-char after-width
		// would leak into the next row.
		nrCharsBeforeWord = 20;
		nrCharsAfterWord = 200;

		// A query starting with "00" that parses as an int loses its leading zeros: "0042" becomes
		// "42". A value such as "00ab" throws NumberFormatException, which is printed, and the
		// word is kept as it is.
		if(wordToFoundWithoutAccents.startsWith("00")){
			try {

				int number = Integer.parseInt(wordToFoundWithoutAccents);
				wordToFoundWithoutAccents = "" + number;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
            // For a singular search where a plural form exists, matches that are really the start
            // of the plural are skipped. Example: "chair" and "chairs" in "chairs and a chair"
            // both sit at 0, so both texts are cut after 6 chars; in " and a chair" the singular
            // is at 7 and the plural is absent, so the loop stops.
            if(!isPluralForm && "".compareTo(searchWord.getWordPl())!=0){
                //get the first instance of word
                while(pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents) ==
                        pdfTextContentWithoutAccents.indexOf(searchWord.getWordPl()) &&
                        pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents)!=-1){

                    posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);
                    LogUtils.LOGD(TAG, "index sg " + pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents));
                    LogUtils.LOGD(TAG, "index pl " + pdfTextContentWithoutAccents.indexOf(searchWord.getWordPl()));
                    pdfTextContentWithoutAccents = new String(pdfTextContentWithoutAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
                    pdfTextContentWithAccents = new String(pdfTextContentWithAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
                }
            }
            // The curly apostrophe U+2019 becomes a plain apostrophe in the folded copy only; it
            // is a one-char swap, so positions still line up with the accented text.
            pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.replaceAll("\u2019", "'");
            //finds the word in search result
            posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);
            LogUtils.LOGD(TAG, "first pos of word in pdf " + posOfWordInPdf);
			posOfWordInPdfList.add(posOfWordInPdf);
			// The snippet starts at the match when the match lies within the first
			// nrCharsBeforeWord chars, and 20 chars before it otherwise; its end is capped by the
			// text length. indexOfWordInSearchResult is the word's position after the three-dot
			// prefix: 3, or 20 + 3 = 23.
			if (posOfWordInPdf != -1) {

				if (posOfWordInPdf < nrCharsBeforeWord) {
					// Example: a 4-char word at index 5 in a 100-char page gives 5 + 3 + 200 > 99,
					// so the snippet runs from 5 to 99 exclusive and is framed by "..." and the
					// ellipsis char that Html.fromHtml yields for &#8230;.
					if (posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord > (pdfTextContentWithAccents.length() - 1)) {

						searchResultList.add(new String(
								"..." +
										pdfTextContentWithAccents.substring(
												posOfWordInPdf,
												(pdfTextContentWithAccents.length() - 1))
										+ Html.fromHtml("&#8230;")
								));

						indexOfWordInSearchResult = 3;
					} else {
						searchResultList.add(new String(
								"..." +
										pdfTextContentWithAccents.substring(
												posOfWordInPdf,
												(posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord))
										+ Html.fromHtml("&#8230;")
								));

						indexOfWordInSearchResult = 3;
					}
				} else {
					// Example: "lamp" at 50 in 1000 chars gives end 50 + 3 + 200 = 253, so the
					// snippet is substring(30, 253) and the word sits at 23 after the "..."
					// prefix.
					if (posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord > (pdfTextContentWithAccents.length() - 1)) {

						searchResultList.add(new String(
								"..." +
										pdfTextContentWithAccents.substring(
												posOfWordInPdf - nrCharsBeforeWord,
												(pdfTextContentWithAccents.length()))
										+ Html.fromHtml("&#8230;")
								));

						indexOfWordInSearchResult = nrCharsBeforeWord + 3;
					} else {
						searchResultList.add(new String(
								"..." +
										pdfTextContentWithAccents.substring(
												posOfWordInPdf - nrCharsBeforeWord,
												(posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord))
										+ Html.fromHtml("&#8230;")
								));

						indexOfWordInSearchResult = nrCharsBeforeWord + 3;
					}
				}
			}
		}
		// The single-word path records one snippet position; the fallback below replaces the list
		// with one entry per expression word.
		posOfWordInSearchResultList.add(indexOfWordInSearchResult);

		// When the whole query is absent from this page and the query had several words, each word
		// is searched separately and gets its own snippet and position.
		if (posOfWordInPdf == -1) {
			if (expression != null && expression.size() > 0) {
				// SEARCH FOR EACH WORD FROM EXPRESSION

				// NEED TO RESET ALL VALUES

                indexOfWordInSearchResult = 0;
				actualIndex = 0;
				posOfWordInSearchResultList = new ArrayList<Integer>();
				posOfWordInPdfList = new ArrayList<Integer>();
				searchResultList = new ArrayList<String>();
				nrCharsBeforeWord = 20;
				// Fallback snippets keep 100 chars after each word so several of them fit in one
				// row.
				nrCharsAfterWord = 100;

				for(int j = 0; j < expression.size(); j++){
					// Each word is folded, lowercased and stripped of leading zeros the same way
					// as the full query, so it matches the folded page text.
					wordToFoundWithoutAccents = expression.get(j);
					for (int i = 0; i < withAccents.length(); i++) {
						wordToFoundWithoutAccents = wordToFoundWithoutAccents.replace(withAccents.charAt(i), withoutAccents.charAt(i));
					}
					wordToFoundWithoutAccents = wordToFoundWithoutAccents.toLowerCase(Locale.US);

					if(wordToFoundWithoutAccents.startsWith("00")){
						try {

							int number = Integer.parseInt(wordToFoundWithoutAccents);
							wordToFoundWithoutAccents = "" + number;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					// Reset per word, so a word that is not found records position 0 next to its
					// -1 page index.
					indexOfWordInSearchResult = 0;

					if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
                        if(!isPluralForm && "".compareTo(searchWord.getWordPl())!=0){
                            //get the first instance of word
                            while(pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents) ==
                                    pdfTextContentWithoutAccents.indexOf(searchWord.getWordPl()) &&
                                    pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents)!=-1){

                                posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);
                                LogUtils.LOGD(TAG, "index sg " + pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents));
                                LogUtils.LOGD(TAG, "index pl " + pdfTextContentWithoutAccents.indexOf(searchWord.getWordPl()));
                                pdfTextContentWithoutAccents = new String(pdfTextContentWithoutAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
                                pdfTextContentWithAccents = new String(pdfTextContentWithAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
                            }
                        }
                        pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.replaceAll("\u2019", "'");
                        //finds the word in search result
        				posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);
                        LogUtils.LOGD(TAG, "first pos of word in pdf " + posOfWordInPdf);
        				// A -1 is stored as well, so posOfWordInPdfList, searchResultList and
        				// expression stay index-aligned for the highlight loop.
        				posOfWordInPdfList.add(posOfWordInPdf);
        				if (posOfWordInPdf != -1) {

        					if (posOfWordInPdf < nrCharsBeforeWord) {
        						if (posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord > (pdfTextContentWithAccents.length() - 1)) {

        							searchResultList.add(new String(
        									"..." +
        											pdfTextContentWithAccents.substring(
        													posOfWordInPdf,
        													(pdfTextContentWithAccents.length() - 1))
        											+ Html.fromHtml("&#8230;")
        									));

        							indexOfWordInSearchResult = 3;
        						} else {
        							searchResultList.add(new String(
        									"..." +
        											pdfTextContentWithAccents.substring(
        													posOfWordInPdf,
        													(posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord))
        											+ Html.fromHtml("&#8230;")
        									));

        							indexOfWordInSearchResult = 3;
        						}
        					} else {
        						if (posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord > (pdfTextContentWithAccents.length() - 1)) {

        							searchResultList.add(new String(
        									"..." +
        											pdfTextContentWithAccents.substring(
        													posOfWordInPdf - nrCharsBeforeWord,
        													(pdfTextContentWithAccents.length() - 1))
        											+ Html.fromHtml("&#8230;")
        									));

        							indexOfWordInSearchResult = nrCharsBeforeWord + 3;
        						} else {
        							searchResultList.add(new String(
        									"..." +
        											pdfTextContentWithAccents.substring(
        													posOfWordInPdf - nrCharsBeforeWord,
        													(posOfWordInPdf + (wordToFoundWithoutAccents.length() - 1) + nrCharsAfterWord))
        											+ Html.fromHtml("&#8230;")
        									));

        							indexOfWordInSearchResult = nrCharsBeforeWord + 3;
        						}
        					}
        				} else {
        					// An empty snippet keeps searchResultList aligned with expression when
        					// a word is absent from the page.
        					searchResultList.add(new String(""));
        				}
                    } // DONE with a specific word searching.
					posOfWordInSearchResultList.add(indexOfWordInSearchResult);
				} // Done with going through the expression.
			}
		}
		else
		{
			// The whole query was found, so the single-snippet text and highlight are used even
			// when expression is non-empty.
			expressionFound = true;
		}
        // The row is placed at newXPos and at the running y offset; its height is set again once
        // the text and page label are measured.
        SummaryRow row = new SummaryRow(catalog.getContext());
        // The row top is the sum of earlier row heights plus total_move_on_y; the sum only grows
        // at the end of this method, so rows must be built one after another in order.
        int newYPos = (total_rows_height + total_move_on_y);

        row.setParentSize(scrollWidth, scrollHeight);
        row.setXPos("" + newXPos);
        LogUtils.LOGD(TAG, "new y pos " + newYPos);

        row.setYPos("" + newYPos);
        // The row width leaves newXPos free on both sides: a 600 px scroll with a 10 px margin
        // gives 580 px.
        int rowWidth = scrollWidth - newXPos * 2;
        int rowHeight = 0;
        row.setObjectSize("" + rowWidth, "" + diapoHeight);

        row.layout(newXPos, newYPos, newXPos + rowWidth, newYPos + diapoHeight);

        row.setPosition(nrOfRow);

        // Registering the row in getSearchRows lets DwnIndexFiles.onPostExecute free its image and
        // remove it before the next search.
        searchScroll.getSearchRows().add(row);

        if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
            // In the fallback the text is the query, " - ", then each word's snippet back to back,
            // with empty ones for misses: "red car - " + s0 + s1. Otherwise it is the matched
            // word, " - " and the one snippet, or it stays empty when no snippet was made.
            if (expression != null && expression.size() > 0 && !expressionFound) {
                actualIndex = 0;

				for(int j = 0; j < expression.size(); j++){
					if(j == 0){
						searchResultTVContent = expressionString + " - " + searchResultList.get(j);
					}
					else{
						searchResultTVContent = searchResultTVContent + searchResultList.get(j);
					}
                }
            } else {
                if(searchResultList.size()>0){
                    searchResultTVContent = wordToFoundWithoutAccents + " - " + searchResultList.get(0);
                }
            }
        }

		// The row keeps the display page number; it is remapped to a real page only further down,
		// to find the thumbnail file.
		int pagecatalog = searchItem.getPagesSeparated().get(posPages);
		row.setPageNr(pagecatalog);

		TextView searchResultTV = null;
		int searchResultTvHeight = 0;

		if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
			searchResultTV = new TextView(catalog.getContext());
			searchResultTV.setTextSize(14.0f);

			searchResultTV.setText(searchResultTVContent);

			// A first pass measures the text at the width beside the thumbnail and 3/4 of
			// diapoHeight so that getLineCount is known. The height then becomes lineCount ×
			// lineHeight + topMargin, for example 3 × 20 + 10 = 70 px, and the view is laid out
			// again at that height.
			searchResultTV.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth() - newXPos*2 - diapoWidth,
					View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(((diapoHeight * 3) / 4),
							View.MeasureSpec.EXACTLY));

			searchResultTV.layout(diapoWidth + newXPos * 2, 0, (int)row.getObjectWidth(), (diapoHeight * 3) / 4);
			searchResultTV.invalidate();

			searchResultTvHeight = (searchResultTV.getLineCount() * searchResultTV.getLineHeight()) + topMargin;

			searchResultTV.setHeight(searchResultTvHeight);

			searchResultTV.layout(diapoWidth + newXPos * 2, 0, (int)row.getObjectWidth(), searchResultTvHeight);

			searchResultTV.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			searchResultTV.setTextColor(Color.WHITE);
			// Children are added as text, page label, image (page label, image when text is
			// hidden); DwnIndexFiles.onPostExecute relies on this order to find the image at index
			// 2 or 1.
			row.addView(searchResultTV);

			// highlight the found words in the search result text
			SpannableStringBuilder str = new SpannableStringBuilder(searchResultTVContent);

			try {
				// The fallback highlights each found word in red inside the combined text. Its
				// offset is the word's position in its snippet plus the lengths of the earlier
				// snippets plus the "query - " prefix.
				if (expression != null && expression.size() > 0 && !expressionFound) {
					int occurencesCount = 0;
					actualIndex = 0;
					for(int j = 0; j < expression.size(); j++){
						if (j > 0) {
							// actualIndex advances by the previous snippet's length for every
							// word after the first, and the query prefix length is
							// added on top. Example: prefix "red car - " is 10 long, snippet 0
							// is 150 long and word 1 sits at 23 in its snippet, so its
							// highlight starts at 10 + 150 + 23 = 183.
							actualIndex += searchResultList.get(j-1).length();
						}
						// A missing word gets no span, but its empty snippet still counts toward
						// actualIndex for the words after it.
						if (posOfWordInPdfList.get(j) != -1) {
							ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
							str.setSpan(span, posOfWordInSearchResultList.get(j)+actualIndex+(expressionString + " - ").length(), 
									posOfWordInSearchResultList.get(j)+actualIndex+expression.get(j).length() 
									+ (expressionString + " - ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // start and finish indexes for substring
							searchResultTV.setText(str);
							occurencesCount ++;
						}
					}
					// When no expression word was found on the page, the row shows no text at all.
					if (occurencesCount == 0) {
						searchResultTV.setText("");
					}
				}
				else{
					if (posOfWordInPdfList.get(0) != -1) {

						ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
						// Example: the prefix "lamp - " is 7 chars and the word sits at 23 in the
						// snippet, so red covers indexes 30 to 34 of the row text.
						str.setSpan(span, posOfWordInSearchResultList.get(0)+(wordToFoundWithoutAccents + " - ").length(), 
								posOfWordInSearchResultList.get(0)+wordToFoundWithoutAccents.length()
								+ (wordToFoundWithoutAccents + " - ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // start and finish indexes for substring
						searchResultTV.setText(str);
					}
					else {
						searchResultTV.setText("");
					}
				}
			} catch (Exception e) {
				// Any failure while placing spans, such as an offset beyond the text, blanks the
				// row text instead of aborting the row.
				searchResultTV.setText("");
			}
		}

		TextView pageNumberTv = new TextView(catalog.getContext());
		pageNumberTv.setTextSize(14.0f);
        // The label shows the page minus the catalog offset, so page 12 with offset 2 reads as 10;
        // results of 0 or below get an empty label.
        if((pagecatalog-catalog.getCatalogInfo().getOffset())>0){
            String pagenumber = "" + (pagecatalog-catalog.getCatalogInfo().getOffset());
            pageNumberTv.setText(String.format("%s%s",
                    catalog.getContext().getResources().getString(R.string.page_number), pagenumber));
        }
		else{
			pageNumberTv.setText("");
		}
		// The page label is one line plus topMargin tall and sits directly under the result text,
		// starting at searchResultTvHeight.
		pageNumberTv.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth() - newXPos*2 - diapoWidth,
				View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(pageNumberTv.getLineHeight() + topMargin,
						View.MeasureSpec.EXACTLY));

		pageNumberTv.layout(diapoWidth + newXPos*2, searchResultTvHeight, (int)row.getObjectWidth(), (pageNumberTv.getLineHeight() + searchResultTvHeight + topMargin));

		pageNumberTv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		pageNumberTv.setTextColor(Color.WHITE);

		pageNumberTv.setSingleLine();
		row.addView(pageNumberTv);
		row.invalidate();

		// The row height is the text height plus one label line plus topMargin; with text hidden,
		// searchResultTvHeight is 0.
		rowHeight = pageNumberTv.getLineHeight() + searchResultTvHeight + topMargin;

		row.setObjectSize( "" + rowWidth, "" + (rowHeight) );
		row.layout(newXPos, newYPos, newXPos + rowWidth, newYPos + rowHeight);

		// Rows shorter than the thumbnail are stretched to diapoHeight + 2 × topMargin. The label
		// is pinned to the bottom of the thumbnail area, and the text fills the space above it.
		if(rowHeight < diapoHeight){
			pageNumberTv.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth() - newXPos*2 - diapoWidth,
					View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(pageNumberTv.getLineHeight() + topMargin,
							View.MeasureSpec.EXACTLY));

			// Without result text the label is laid out over the full thumbnail height instead of
			// the bottom strip.
			if(catalog.getCatalogInfo().isShowTextInSearchResults()) {
				pageNumberTv.layout(diapoWidth + newXPos*2, (diapoHeight - pageNumberTv.getLineHeight() - topMargin),
						(int) row.getObjectWidth(), diapoHeight);
			}
			else{
				pageNumberTv.layout(diapoWidth + newXPos*2, 0,
						(int) row.getObjectWidth(), diapoHeight);
			}
			if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
				searchResultTV.measure(View.MeasureSpec.makeMeasureSpec((int) row.getObjectWidth() - newXPos * 2 - diapoWidth,
						View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec((diapoHeight - pageNumberTv.getLineHeight() - topMargin),
								View.MeasureSpec.EXACTLY));
				searchResultTV.layout(diapoWidth + newXPos * 2, 0, (int) row.getObjectWidth(), diapoHeight -
						pageNumberTv.getLineHeight() - topMargin);
			}

			// Example: diapoHeight 200 and topMargin 10 give a 220 px row, and the next row starts
			// 230 px lower.
			rowHeight = diapoHeight + topMargin*2;
			row.setObjectSize("" + rowWidth, "" + (rowHeight));
			row.layout(newXPos, newYPos, newXPos + rowWidth, newYPos + rowHeight);
			total_rows_height = total_rows_height + (rowHeight) + topMargin;
		}
		else{
			total_rows_height = total_rows_height + (rowHeight) + topMargin;		// next row position for next loop iteration
		}

		ImageView image = new ImageView(catalog.getContext());

		// The display page is mapped to its real page through the catalog's page numbering; when
		// no entry matches, the page becomes 0.
		if(catalog.getPageNumbering()!=null){
			int new_position = 0;
			for(int i = 0; i< catalog.getPageNumbering().size() ; i++){
				if((pagecatalog+"").equalsIgnoreCase(catalog.getPageNumbering().get(i).getDisplayPage())) {
					String real_pos = catalog.getPageNumbering().get(i).getRealPage();
					new_position = Integer.parseInt(real_pos);
					break;
				}
			}
			pagecatalog = new_position;
		}

		// Thumbnails are named by the real page padded to four digits plus the catalog's diapo
		// extension: page 7 gives "0007" followed by that extension.
		String formatedi = String.format(Locale.US, "%04d", pagecatalog);

		File f = new File(folder, formatedi + catalog.getCatalogInfo().getImgDiapoExtension());

		// The thumbnail is centred vertically: a 220 px row with a 200 px thumbnail puts its top
		// at (220 - 200) / 2 = 10.
		image.layout(newXPos, (rowHeight - diapoHeight) / 2, newXPos + diapoWidth, (rowHeight - diapoHeight) / 2 + diapoHeight);

		try {
			// On IOException the stack trace is printed and the image view stays empty; the row is
			// still added. CatalogFragment.bitmap is cleared after each load.
			Bitmap bitmapLogo = CatalogFragment.loadFromUri(f, catalog.getApiLevel(), catalog.getMemoryClass());

			image.setImageBitmap(bitmapLogo);

			CatalogFragment.bitmap = null;

		} catch (IOException e) {
			e.printStackTrace();
		}

        row.addView(image);

        searchScroll.addChild(row);

		// setBackground exists from API 16; older devices use setBackgroundDrawable with the same
		// drawable.
		if (Build.VERSION.SDK_INT < 16) {
			row.setBackgroundDrawable(catalog.getContext().getResources()
					.getDrawable(R.drawable.round_corners_background_gray1));
		} else {
			row.setBackground(catalog.getContext().getResources()
					.getDrawable(R.drawable.round_corners_background_gray1));
		}

		// By default, if no result
		if (searchScroll.getChildCount() == 0) {
			// The no-result message is added only when searchScroll reports no children; it spans
			// the scroll width minus both margins and is as tall as the search field.
			TextView noResult = new TextView(catalog.getContext());
			noResult.setText(catalog.getContext().getResources().getString(R.string.search_no_result));
			noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth - newXPos * 2,
					View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(),
							View.MeasureSpec.EXACTLY));
			noResult.layout(newXPos, 0, scrollWidth - newXPos, (int) searchField.getObjectHeight());

			noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

			noResult.setTextColor(Color.WHITE);
			noResult.setTextSize(16.0f);
			searchScroll.addView(noResult);
		}
    }

	/**
	 * Starts a search. It clears the static state of the previous one, handles the back key by
	 * restoring the typed text, or reads the layout sizes and starts DwnIndexFiles with the
	 * progress bar visible.
	 */
	@Override
	public void startAction() {

		LogUtils.LOGD(TAG, "true");

		// Every shared static is reset, so rows, offsets and words from the previous search cannot
		// leak into this one; withAccents stays null until DwnIndexFiles parses it again.
		wordToFoundWithAccents = null;
		wordToFoundWithoutAccents = null;

		searchWord = null;
		searchWordPl = null;
		pdfTextContentWithAccents = null;
		pdfTextContentWithoutAccents = null;
		nrCharsBeforeWord = 20;
		nrCharsAfterWord = 200;
		posOfWordInPdf = -1;
		withAccents = null;
		withoutAccents = null;

		total_rows_height = 0;
		rowsToLoadOnce = 0;
		rowsLoaded = 0;
		rowsOnScreen = 0;
		totalRowsToLoad = 0;
		total_move_on_y = 0;

		catalog = (Catalog)(this.getTargetObject());
		// A "keycodeBack" parameter means no search runs: the edit text gets back the Txt's stored
		// content, focus returns to the main frame and the action ends at once.
		if(paramsObject.get("keycodeBack") != null) {

			LogUtils.LOGD(TAG, "actual edit text content" + ((Txt) (this.getInitiatorObject())).getEditTextActualContent());

			EditText edit = (EditText) ((Txt)(this.getInitiatorObject())).getChildAt(0);
			edit.setText(((Txt) (this.getInitiatorObject())).getEditTextActualContent());

			RelativeLayout mainFrame = (RelativeLayout)ScopingManager.getInstance().getObjectById("mainframe").getParent();

			mainFrame.requestFocus();

			this.endAndClearAction();
			return;
		}
		// Focus moves to the parent of the "mainframe" object before the search starts.
		RelativeLayout mainFrame = (RelativeLayout)ScopingManager.getInstance().getObjectById("mainframe").getParent();

		mainFrame.requestFocus();

		this.leftMargin = catalog.getCatalogInfo().getMarginDiapo();
		topMargin = catalog.getCatalogInfo().getMarginTop();

		// The diaporama size is "width|height", so "150|200" gives 150 by 200. A value without the
		// bar throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException.
		diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		diapoHeight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);

		newXPos = leftMargin;

		progressBar = (ProgressBar) ((FragmentActivity) catalog.getContext()).findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();

		DwnIndexFiles dwnIndexFiles = new DwnIndexFiles();
		// Up to API 10, execute is used; later levels use THREAD_POOL_EXECUTOR, so the task runs
		// alongside other AsyncTasks instead of waiting on the default serial executor.
		if (Build.VERSION.SDK_INT <= 10) {
			dwnIndexFiles.execute(catalog.getContext());
		} else {
			dwnIndexFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
		}
	}
    /**
     * Resolves the query to an index entry and starts the first batch of rows. With a non-empty
     * expression, the page sets of its words are intersected into one synthetic SearchItem.
     * Otherwise the folded word and its plural form are looked up. It ends with either a no-result
     * message or a running Dwn_task, and it ends this action either way.
     */
    public void initializeSearch(String wordToFoundWithAccents, ArrayList <String> expression){

        total_rows_height = 0;
        total_move_on_y = 0;

        ArrayList <Integer> setWordFinal = null;
        ArrayList <Integer> setWordCurrent;
        ArrayList <Integer> aux;

        // Multi-word path: each word is looked up alone, and only pages common to every word that
        // has pages are kept.
        if (expression != null && expression.size() > 0) {
            aux = new ArrayList<Integer>();
            Boolean firstWordFound = true;
            for(int j = 0; j < expression.size(); j++){

                // Folding is applied only when result text is shown, but lowercasing always runs,
                // matching the form used for the single-word lookup below.
                wordToFoundWithoutAccents = expression.get(j);

                if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
                    int withAccentsLength = withAccents.length();

                    for (int i = 0; i < withAccentsLength; i++) {
                        wordToFoundWithoutAccents = wordToFoundWithoutAccents.replace(withAccents.charAt(i), withoutAccents.charAt(i));
                    }
                }
                wordToFoundWithoutAccents = wordToFoundWithoutAccents.toLowerCase(Locale.US);

                searchWord = null;
                searchWordPl = null;

                // Uses the instance dbConnector built in DwnIndexFiles.onPostExecute; it is opened
                // and closed once per word.
                dbConnector.open();

                setWordCurrent = new ArrayList<Integer>();
                Cursor testDb = dbConnector.getOneSearchItem(wordToFoundWithoutAccents);

                // Columns read here are 2 for the page list, 4 for the first page and 5 for the
                // page count; the single-word path also reads 1 for the word and 3 for the plural
                // form.
                if (testDb.getCount() > 0) {
                    if (testDb.moveToFirst()) {
                        searchWord = new SearchItem();
                        searchWord.setFirstPage(testDb.getInt(4));
                        searchWord.setPagesNr(testDb.getInt(5));
                        searchWord.setPages(testDb.getString(2));
                        if(!"".equals(searchWord.getPages())){
                            setWordCurrent = searchWord.getPagesSeparated();
                            LogUtils.LOGD(TAG, "pages separated " + setWordCurrent);
                            if (setWordCurrent.size() > 0) {
                                // Running intersection: {3,5,8} then {5,8,9} leaves aux = {5,8},
                                // and a third word with {8,12} removes 5 and leaves {8}.
                                // setWordFinal and aux are the same list after the second word, so
                                // the add loop adds nothing from then on. A word with no row or no
                                // pages leaves the set as it was.
                                if (firstWordFound) {
                                    setWordFinal = setWordCurrent;
                                    firstWordFound = false;
                                } else {
                                    for (int z = aux.size() - 1; z >= 0; z--) {
                                        if (!setWordCurrent.contains(aux.get(z))) {
                                            aux.remove(z);
                                        }
                                    }
                                    for (int z = 0; z < setWordCurrent.size(); z++) {
                                        if (setWordFinal.contains(setWordCurrent.get(z))) {
                                            if (!aux.contains(setWordCurrent.get(z))) {
                                                aux.add(setWordCurrent.get(z));
                                            }
                                        }
                                    }
                                    setWordFinal = aux;
                                }
                            }
                        }
                    }
                }
                // A word with no pages, or an intersection that became empty, clears searchWord,
                // so the word is logged as not found.
                if (searchWord != null) {
                    if(setWordCurrent.size() == 0 || setWordFinal.size() == 0){
                        searchWord = null;
                    }
                }

                searchWordPl = null;
                if(searchWord == null){
                    LogUtils.LOGD(TAG, "word" + expression.get(j) +" was not found");
                }
                testDb.close();
                dbConnector.close();
            }
            // The surviving pages are joined with commas, for example [5, 8] becomes "5,8", into a
            // new SearchItem that carries the original query and no plural. First page and page
            // count come from the catalog info. When the intersection ended empty or no word had
            // pages, searchWord is already null and the no-result text appears below.
            String pages = "";
            if(setWordFinal != null){
                if(setWordFinal.size() > 0){
                    for(int i = 0; i < setWordFinal.size();i++){
                        if (i < setWordFinal.size() - 1) {
                            pages = pages + setWordFinal.get(i) + ",";
                        } else {
                            pages = pages + setWordFinal.get(i);
                        }
                    }
                    searchWord = new SearchItem();
                    searchWord.setWord(wordToFoundWithAccents);
                    searchWord.setPages(pages);
                    searchWord.setWordPl("");
                    searchWord.setFirstPage(catalog.getCatalogInfo().getFirstPage());
                    searchWord.setPagesNr(catalog.getCatalogInfo().getPagesNr());
                }
            }
            // The full query is folded as well, because loadSearchResults first looks for the
            // whole phrase in each page's text.
            wordToFoundWithoutAccents = wordToFoundWithAccents;

            if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
            	int withAccentsLength = withAccents.length();

                for (int i = 0; i < withAccentsLength; i++) {
                    wordToFoundWithoutAccents = wordToFoundWithoutAccents.replace(withAccents.charAt(i), withoutAccents.charAt(i));
                }
            }
            wordToFoundWithoutAccents = wordToFoundWithoutAccents.toLowerCase(Locale.US);
        }
		else{
			// Single-word path: fold and lowercase the query, then look it up in the database of
			// the active index.
			wordToFoundWithoutAccents = wordToFoundWithAccents;

            if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
            	int withAccentsLength = withAccents.length();

                for (int i = 0; i < withAccentsLength; i++) {
                    wordToFoundWithoutAccents = wordToFoundWithoutAccents.replace(withAccents.charAt(i), withoutAccents.charAt(i));
                }
            }
            wordToFoundWithoutAccents = wordToFoundWithoutAccents.toLowerCase(Locale.US);

            searchWord = null;
            searchWordPl = null;

            DBConnector dbConnector;
            // The database name is the catalog description with every non-letter and non-digit
            // removed, followed by the index file name before its first dot: "Summer Sale" with
            // "idx.db" gives "SummerSaleidx".
            if (catalog.getIsInIndexAZ()) {
                dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalog.getCatalogInfo().getIndexAZName().split("\\.")[0]);
            } else {
                dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalog.getCatalogInfo().getIndexName().split("\\.")[0]);
            }

            dbConnector.open();

            Cursor testDb = dbConnector.getOneSearchItem(wordToFoundWithoutAccents);

            if (testDb.getCount() > 0) {
                if (testDb.moveToFirst()) {
                    searchWord = new SearchItem();
                    searchWord.setWord(testDb.getString(1));
                    searchWord.setPages(testDb.getString(2));
                    searchWord.setWordPl(testDb.getString(3));
                    searchWord.setFirstPage(testDb.getInt(4));
                    searchWord.setPagesNr(testDb.getInt(5));
                }
            }
            // An entry whose page list is empty counts as no match.
            if (searchWord != null) {
                if(searchWord.getPagesSeparated().size() == 0){
                    searchWord = null;
                }
            }
            searchWordPl = null;
            if (searchWord != null) {
                // A non-empty plural column triggers a second lookup; the plural entry is kept
                // only when it has pages of its own.
                if ("".compareTo(searchWord.getWordPl()) != 0) {
                    // look up the plural form of the word
                    Cursor testDbPl = dbConnector.getOneSearchItem(searchWord.getWordPl());

                    if (testDbPl.getCount() > 0) {
                        if (testDbPl.moveToFirst()) {
                            searchWordPl = new SearchItem();
                            searchWordPl.setWord(testDbPl.getString(1));
                            searchWordPl.setPages(testDbPl.getString(2));
                            searchWordPl.setWordPl(testDbPl.getString(3));
                            searchWordPl.setFirstPage(testDbPl.getInt(4));
                            searchWordPl.setPagesNr(testDbPl.getInt(5));
                        }
                    }
                    if (searchWordPl != null) {
                        if(searchWordPl.getPagesSeparated().size() == 0){
                            searchWordPl = null;
                        }
                    }
                    testDbPl.close();
                } else {
                    LogUtils.LOGD(TAG, "word has only single form");
                }
            } else {
                LogUtils.LOGD(TAG, "word was not found");
            }
            testDb.close();
            dbConnector.close();
		}

        rowsOnScreen = 0;
        int[] displaySize = UiUtils.getDisplaySizes(catalog.getContext());
        int display_height = displaySize[1];

        // Rows that fit on the display, where each row is diapoHeight plus two margins: 1920 /
        // (200 + 2 × 10) = 8.
        rowsOnScreen = display_height/
                (diapoHeight+topMargin*2);
        LogUtils.LOGD(TAG," display height " + display_height + " rowsOnScreen " + rowsOnScreen);

        if(searchWord != null){
            totalRowsToLoad = searchWord.getPagesSeparated().size();
        }
        // With a plural entry, the total is singular pages plus plural pages; the plural rows come
        // after the singular ones.
        if(searchWordPl != null){
            totalRowsToLoad = searchWord.getPagesSeparated().size() +
                              searchWordPl.getPagesSeparated().size();
        }

        // The first batch is the smaller of all rows and two screens' worth: with 8 rows on
        // screen, 10 singular and 9 plural pages give min(19, 16) = 16.
        if(searchWord != null){
            if (searchWord.getPagesSeparated().size() <= rowsOnScreen*2) {
                rowsToLoadOnce = searchWord.getPagesSeparated().size();
                if(searchWordPl != null){
                    if (searchWord.getPagesSeparated().size() +
                            searchWordPl.getPagesSeparated().size() <= rowsOnScreen*2) {
                        rowsToLoadOnce = searchWord.getPagesSeparated().size() +
                                searchWordPl.getPagesSeparated().size();
                    }
                    else{
                        rowsToLoadOnce = rowsOnScreen * 2;
                    }
                }
            }
            else{
                rowsToLoadOnce = rowsOnScreen * 2;
            }
        }

        rowsLoaded = 0;

        // No singular or plural match: a single no-result line is added to the empty scroll and no
        // task starts.
        if(searchWord == null && searchWordPl == null) {
            if (searchWord == null && searchWordPl == null) {
                TextView noResult = new TextView(catalog.getContext());
                noResult.setText(((FragmentActivity) catalog.getContext()).getResources().getString(R.string.search_no_result));
                noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth - newXPos*2,
                        View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(),
                                View.MeasureSpec.EXACTLY));

                noResult.layout(newXPos, 0, scrollWidth - newXPos, (int) searchField.getObjectHeight());

                noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                noResult.setTextColor(Color.WHITE);
                noResult.setTextSize(16.0f);
                searchScroll.addView(noResult);
            }
        }
        else{
            // Dwn_task gets the folded query; it takes rowsLoaded (0 here) as the start for
            // building rows in onPostExecute.
            dwn_Task = new Dwn_task(wordToFoundWithoutAccents, expression);
            if (Build.VERSION.SDK_INT<=10){
            	dwn_Task.execute(catalog.getContext());
	        }
			else {
                //executes in parallel with other tasks
				dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
			}
        }
        // The action ends right after Dwn_task starts; the task shows and hides its own progress
        // bar.
        progressBar.setVisibility(View.GONE);
        this.endAndClearAction();

    }

    public void showEditText(){

    }

	@Override
	protected void endAction() {	
	}

    /**
     * Checks for the app database file under Context.getDatabasePath, so a downloaded index file
     * whose data was never loaded is still detected.
     */
    private static boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }
		
	

	/**
	 * Fetches the index (or index AZ) file and the getText file in the background. Then, on the UI
	 * thread, it loads them, parses the accent tables, rebuilds the result area and hands the
	 * query to suggestions or initializeSearch. If any fetch fails, the go-back-from-search
	 * actions run instead.
	 */
	public class DwnIndexFiles extends AsyncTask<Context, Integer, Void> {

		CatalogInfo catalogInfo;
		Context context;

		boolean downloadIndexFile;
		boolean isInIndexAZ;

		/**
		 * Each result code starts as success, so the index kind that is not fetched in this mode
		 * never fails the checks in onPostExecute.
		 */
		int index_retour = CatalogFragment.DOWNLOAD_SUCCES;
		int indexaz_retour = CatalogFragment.DOWNLOAD_SUCCES;
		int getTextFileRetour = CatalogFragment.DOWNLOAD_SUCCES;

		@Override
		protected void onPreExecute() {
			// Catalog info, mode and context are captured on the UI thread before doInBackground
			// runs.
			catalogInfo = catalog.getCatalogInfo();
			isInIndexAZ = catalog.getIsInIndexAZ();
			context = catalog.getContext();
		}

		@Override
		protected Void doInBackground(Context...params) {

			// The static obj is created here, so loadSearchResults and Dwn_task depend on this
			// task having run first.
			obj = new ManageIndexFile(catalog);

			downloadIndexFile = false;

			File mfolder = new File(catalogInfo.getCatalogPath() + catalogInfo.getCatalogDesc());
			mfolder.mkdirs();
			File f = null;

			if (isInIndexAZ) {
				f = new File(mfolder.getAbsolutePath(), catalogInfo.getIndexAZName());
			} else {
				f = new File(mfolder.getAbsolutePath(), catalogInfo.getIndexName());
			}
			String databaseName = "";

			if (isInIndexAZ) {
				databaseName = catalogInfo.getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalogInfo.getIndexAZName().split("\\.")[0];
			} else {
				databaseName = catalogInfo.getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalogInfo.getIndexName().split("\\.")[0];
			}

			// A missing or empty index file, or a missing database, marks the index as needing a
			// load; any one of the three conditions is enough.
			if (!f.isFile() || f.length() <= 0 || !doesDatabaseExist(context, databaseName)) {
				downloadIndexFile = true;
			}

			// The download call runs in both cases; the flag only decides whether errors are
			// reported and the index is loaded into the database in onPostExecute.
			if(isInIndexAZ){
				indexaz_retour = obj.downloadIndexFile(catalog, catalogInfo.getUrlIndexAZ(), isInIndexAZ);
			}
			else{
				index_retour = obj.downloadIndexFile(catalog, catalogInfo.getUrlIndex(), isInIndexAZ);
			}

			getTextFileRetour = obj.downloadGetTextFile(catalog, catalogInfo.getUrlGetTextFile());

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Errors are only reported when the index had to be fetched; each failure kind shows
			// its own alert through the catalog fragment, when one is found.
			if (downloadIndexFile) {

				CatalogFragment tmpfragment = (CatalogFragment) ((FragmentActivity) catalog.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");

				if(index_retour == CatalogFragment.NOCONNECTION_ERROR || indexaz_retour == CatalogFragment.NOCONNECTION_ERROR ||
						getTextFileRetour == CatalogFragment.NOCONNECTION_ERROR) {

					progressBar.setVisibility(View.GONE);

					if (tmpfragment != null) {
						tmpfragment.showAlert(catalog.getContext(), R.string.no_connexion, UiUtils.SHOW_ALERT_WITH_CROUTON);
					}
				}

				if(index_retour == CatalogFragment.DOWNLOAD_ERROR || indexaz_retour == CatalogFragment.DOWNLOAD_ERROR ||
						getTextFileRetour == CatalogFragment.DOWNLOAD_ERROR){

					progressBar.setVisibility(View.GONE);

					if(tmpfragment!=null){
						tmpfragment.showAlert(catalog.getContext(), R.string.no_server, UiUtils.SHOW_ALERT_WITH_CROUTON);
					}
				}

				// The index is loaded into the database only when all three fetches succeeded,
				// using the catalog's first page, page count and offset.
				if(index_retour == CatalogFragment.DOWNLOAD_SUCCES && indexaz_retour == CatalogFragment.DOWNLOAD_SUCCES &&
                        getTextFileRetour == CatalogFragment.DOWNLOAD_SUCCES) {
					LogUtils.LOGD(TAG, "start load index");
					obj.loadIndexFile(catalog, catalog.getCatalogInfo().getFirstPage(), catalog.getCatalogInfo().getPagesNr(),
							catalog.getCatalogInfo().getOffset(), catalog.getIsInIndexAZ());
					LogUtils.LOGD(TAG, "finish load index");
				}
			}
			else {
				LogUtils.LOGD(TAG, "index is loaded already ");
			}
			if(getTextFileRetour == CatalogFragment.DOWNLOAD_SUCCES){
				getTextContent = obj.loadGetTextFile();
			}
			LogUtils.LOGD(TAG, "finish load getText");
			// The search UI is built only when all three codes are success; otherwise the else
			// branch leaves search through the "goBackFromSearch" actions.
			if(index_retour == CatalogFragment.DOWNLOAD_SUCCES && indexaz_retour == CatalogFragment.DOWNLOAD_SUCCES &&
					getTextFileRetour == CatalogFragment.DOWNLOAD_SUCCES) {

				// Each table is the text between the returnBefore and returnAfter markers, and
				// between returnAfter and toString, with one char trimmed on each side. If a
				// marker is missing, indexOf returns -1 and substring can throw.
				withAccents = new String(getTextContent.substring(
						getTextContent.indexOf("this.returnBefore=function(){\t\treturn ")
								+ "this.returnBefore=function(){\t\treturn ".length() + 1,
						getTextContent.indexOf("\t}\tthis.returnAfter=function(){\t\treturn ") - 1)
				);

				withoutAccents = new String(getTextContent.substring(
						getTextContent.indexOf("\t}\tthis.returnAfter=function(){\t\treturn ")
								+ "\t}\tthis.returnAfter=function(){\t\treturn ".length() + 1,
						getTextContent.indexOf("\t}\tthis.toString=function(){\t\treturn ") - 1)
				);
				searchField = (Txt) (ScopingManager.getInstance().getObjectById("searchField"));

				if(catalog.getIsInSearch()) {
					// JUST TO CLEAN UP memory
					searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
					if(searchScroll != null) {
						// Image children are cleared first: index 2 when result text is shown,
						// index 1 when it is not, following the child order loadSearchResults
						// uses.
						for (SummaryRow row : searchScroll.getSearchRows()) {
							if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
								((ImageView) row.getChildAt(2)).setImageBitmap(null);
								((ImageView) row.getChildAt(2)).setImageDrawable(null);
							} else {
								((ImageView) row.getChildAt(1)).setImageBitmap(null);
								((ImageView) row.getChildAt(1)).setImageDrawable(null);
							}
                            row.removeAllViews();
							searchScroll.items.remove(row);
						}

						// After the rows, the scroll itself is removed from the catalog's views
						// and items and from the ScopingManager registry, so the lookup by
						// "searchScroll" no longer finds it.
						searchScroll.setSearchRows(new Vector<SummaryRow>(0));
						searchScroll.removeAllViews();
						catalog.removeView(searchScroll);
						catalog.items.remove(searchScroll);
						ScopingManager.getInstance().removeObject(searchScroll.getInternalId());
					}
				}

				// Queues still running in FileManager and CatalogFragment are ended before a new
				// result list is built.
				if (FileManager.mainQue != null) {
					LogUtils.LOGD(TAG, "end queue in show search result");
					FileManager.mainQue.endQueue();
				}
				if (CatalogFragment.queueDwndAll != null) {
					LogUtils.LOGD(TAG, "end queue in show search result");
					CatalogFragment.queueDwndAll.endQueue();
				}

                SearchView searchView = (SearchView)ScopingManager.
                        getInstance().getObjectById("searchView");

				int searchFieldHeight = 0;

                // In index AZ mode a new SearchView is built under the summary button instead of
                // using the registered one.
                if (catalog.getIsInIndexAZ()) {
                    UiUtils.checkSize(catalog.getContext());
                    DisplayMetrics dm = new DisplayMetrics();
                    ((FragmentActivity) catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screen_width = dm.widthPixels;

                    searchView = new SearchView(catalog.getContext());
                    searchView.setInternalId("searchView");
                    searchView.setParentSize((int) catalog.getObjectWidth(), (int) catalog.getObjectHeight());

                    int searchViewWidth = (int)catalog.getObjectWidth();
                    int searchViewHeight = 0;
                    int searchViewXPos = 0;
                    int searchViewYPos = 0;


                    // On large and xlarge screens the panel takes half the screen width in
                    // portrait and a third in landscape: 1200 px gives 600 or 400.
                    if (("large".equals(UiUtils.screenSize) || "xlarge".equals(UiUtils.screenSize))) {
                        if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                            searchViewWidth = screen_width / 2;
                        }
                        if (catalog.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                            searchViewWidth = screen_width / 3;
                        }
                    }
                    summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");

                    if (summary_btn != null) {
                        summary_btn_height = (int) summary_btn.getObjectHeight();
                    }
                    // The panel fills the catalog height minus the summary button, so with a 1000
                    // px catalog and an 80 px button it is 920 tall at y 80.
                    searchViewHeight = ((int) catalog.getObjectHeight()) - summary_btn_height;

                    if ("right".equals(catalog.getCatalogInfo().getSearchContainerPosition())) {
                        int searchRightXPos = (int) (catalog.getObjectWidth() - searchViewWidth);
                    }
                    // A right-side index container moves the panel to the right edge; otherwise it
                    // stays at x 0.
                    if ("right".equals(catalog.getCatalogInfo().getIndexAZContainerPosition())) {
                        searchViewXPos = (int) (catalog.getObjectWidth() - (searchViewWidth));
                    }

                    searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);
                    searchView.setObjectSize(searchViewWidth + "", searchViewHeight + "");
                    searchView.setXPos("" + searchViewXPos);
                    searchView.setYPos("" + searchViewYPos);

                    searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth,
                            searchViewYPos + searchViewHeight);

                    if (Build.VERSION.SDK_INT < 16) {
                        searchView.setBackgroundDrawable(catalog.getContext().getResources()
                                .getDrawable(R.drawable.catalog_summary_bkg));
                    } else {
                        searchView.setBackground(catalog.getContext().getResources()
                                .getDrawable(R.drawable.catalog_summary_bkg));
                    }

                    // The panel is added at catalog size, and the suggestion frame fl_index is
                    // hidden in this mode.
                    catalog.addChildWithParentDim(searchView, catalog.getObjectWidth(),
                            catalog.getObjectHeight());



                    ((FragmentActivity) catalog.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
                } else {

					// Outside index AZ mode the registered search view is reused, the search field
					// height shifts the scroll down, and a search event goes to the catalog
					// fragment's stats.
					searchFieldHeight = (int) searchField.getObjectHeight();

					CatalogFragment fragment = (CatalogFragment) (((FragmentActivity) catalog.getContext())
							.getSupportFragmentManager().findFragmentByTag("ktaFragment"));

					if (fragment != null) {
						fragment.sendStats("eventCatalogSearch");
					}
				}

                int searchViewWidth = (int)searchView.getObjectWidth();
                int searchViewHeight = (int)searchView.getObjectHeight();
                int searchViewXPos = (int)searchView.getXPos();
                int searchViewYPos = (int)searchView.getYPos();
                searchScroll = new SearchScroll(catalog.getContext());
                scrollWidth = searchViewWidth;
                // retrieveHeight2 subtracts twice its second argument, so passing 2 × marginTop
                // removes 4 × marginTop and adds the field height: 920 - 40 + 0 = 880.
                scrollHeight = retrieveHeight2( searchViewHeight, catalog.getCatalogInfo().
                        getMarginTop()*2, searchFieldHeight);
				searchScroll.setInternalId("searchScroll");

				searchScroll.setParentSize((int) catalog.getObjectWidth(),
						(int) catalog.getObjectHeight());

				searchScroll.setObjectSize(scrollWidth+"", scrollHeight+"");
				searchScroll.setXPos("" + searchViewXPos);
				// The scroll top is the panel top plus one margin plus the field height: 80 + 10 +
				// 0 = 90.
				int scrollYPos = retrieveHeight(searchViewYPos, catalog.getCatalogInfo().getMarginTop(), searchFieldHeight);
				searchScroll.setYPos("" + scrollYPos);
				searchScroll.layout(searchViewXPos, scrollYPos, scrollWidth + searchViewXPos , scrollHeight + scrollYPos);

				catalog.addChild(searchScroll);

                // isInSearch is set only outside index AZ mode, and the cleanup at the top of this
                // method runs only when it is set.
                if(!catalog.getIsInIndexAZ()) {
                    catalog.setIsInSearch(true);
                }

				searchScroll.setActionString("id:searchScrollActions");

				// The same folder DwnIndexFiles used for the index holds the thumbnails read by
				// loadSearchResults and Dwn_task.
				folder = new File(catalog.getCatalogInfo().getCatalogPath() + catalog.getCatalogInfo().getCatalogDesc());
				folder.mkdirs();

				// The query comes from the "text" action parameter, as typed.
				wordToFoundWithAccents = paramsObject.get("text");

                if(catalog.getIsInIndexAZ()){
					dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalog.getCatalogInfo().getIndexAZName().split("\\.")[0]);
				}
				else{
					dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") + catalog.getCatalogInfo().getIndexName().split("\\.")[0]);

				}
                if(!catalog.getIsInIndexAZ()) {
					LogUtils.LOGD(TAG, "wordToFoundWithAccents with spaces " + wordToFoundWithAccents);
					// Surrounding spaces are trimmed before the query is split, so " red car " is
					// handled as "red car".
					wordToFoundWithAccents = wordToFoundWithAccents.trim();
					LogUtils.LOGD(TAG, "wordToFoundWithAccents without spaces " + wordToFoundWithAccents);
					multiWordsArray = new ArrayList<String>();
					// The query is split on single spaces and words of two chars or fewer are
					// dropped: "a big car" gives [big, car]. If every word is short, the list
					// stays empty and the query is later searched as one word.
					if (wordToFoundWithAccents.contains(" ")) {
						String[] multiWords = wordToFoundWithAccents.split(" ");
						for (String word : multiWords) {
							if(word.length() > 2){
								multiWordsArray.add(word);
							}
						}
					}
					if (catalog.getCatalogInfo().getShowSuggestionsInSearch()) {
						dbConnector.open();
						List<SearchItem> searchItemList = new ArrayList<SearchItem>();
						// Suggestions load the whole index, but only for queries of at least two
						// chars; shorter ones keep an empty list.
						if (wordToFoundWithAccents.length() >= 2) {

							searchItemList = dbConnector.getAllSearchItems();
						}
						dbConnector.close();

						final List<SearchItem> suggestionsItemList = new ArrayList<SearchItem>();
						// An index entry is suggested when its word starts with one of the query
						// words (or with the whole query when there is one word) and it has pages.
						// Comparison uses the text as typed, without folding or lowercasing, and
						// an entry matching two words is added twice.
						for (int i = 0; i < searchItemList.size(); i++) {
							if (multiWordsArray.size() > 0) {
								for (int j = 0; j < multiWordsArray.size(); j++) {
									if (catalog.getCatalogInfo().getShowSuggestionsInSearch()){
										if (searchItemList.get(i).getWord().startsWith(multiWordsArray.get(j))
											&& searchItemList.get(i).getPagesSeparated().size() > 0) {
											suggestionsItemList.add(searchItemList.get(i));
										}
									}
									else {
										if (searchItemList.get(i).getWord().equals(multiWordsArray.get(j))
												&& searchItemList.get(i).getPagesSeparated().size() > 0) {
											suggestionsItemList.add(searchItemList.get(i));
										}
									}
								}
							} else {
								if (catalog.getCatalogInfo().getShowSuggestionsInSearch()) {
									if (searchItemList.get(i).getWord().startsWith(wordToFoundWithAccents)
											&& searchItemList.get(i).getPagesSeparated().size() > 0) {
										suggestionsItemList.add(searchItemList.get(i));
									}
								}
							}
						}

                        mListView = (ListView) ((FragmentActivity)catalog.getContext()).findViewById(R.id.lv_index);

                        ContentAdapter adapt = new ContentAdapter(catalog.getContext(), suggestionsItemList);

						int margin = catalog.getCatalogInfo().getMarginTop();

                        int fl_width = scrollWidth;
                        int fl_height = scrollHeight;

                        // The suggestion frame covers the scroll area, with its top converted to
                        // parent coordinates; the list inside it is inset by the top margin on
                        // every side.
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(fl_width, fl_height);

                        params.leftMargin = searchViewXPos;

                        params.topMargin = (int)catalog.getParentObject().getYPos() + scrollYPos;

                        RelativeLayout.LayoutParams params2 =
                                new RelativeLayout.LayoutParams(fl_width - (margin * 2), fl_height - (margin * 2));
                        params2.leftMargin = margin;
                        params2.topMargin = margin;

                        final RelativeLayout indexLayout =
                                (RelativeLayout) ((FragmentActivity)catalog.getContext()).findViewById(R.id.fl_index);

						// The list is hidden for queries under two chars or with no suggestions;
						// verifyNoResults then puts the matching message in the scroll.
						if (wordToFoundWithAccents.length() < 2 || suggestionsItemList.size() == 0) {
							mListView.setVisibility(View.GONE);
						} else {
							mListView.setVisibility(View.VISIBLE);
						}

						verifyNoResults(wordToFoundWithAccents, suggestionsItemList);

                        indexLayout.setVisibility(View.VISIBLE);
                        indexLayout.bringToFront();
                        if (Build.VERSION.SDK_INT < 16) {
                            indexLayout.setBackgroundDrawable(null);
                        } else {
                            indexLayout.setBackground(null);
                        }

                        indexLayout.setLayoutParams(params);

                        mListView.setLayoutParams(params2);

						mListView.setBackgroundColor(catalog.getContext().getResources().getColor(R.color.white));
						mListView.setAdapter(adapt);


                        // The search field keeps focus and the soft keyboard so typing can
                        // continue over the suggestions.
                        searchField.requestFocus();
                        InputMethodManager imm = (InputMethodManager)
                                ((FragmentActivity)searchField.getContext()).getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchField, 0);


                        // Choosing a suggestion writes that word into the field, hides the list
                        // and runs a single-word search for it.
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                showEditText();
                                wordToFoundWithAccents = suggestionsItemList.get(position).getWord();

                                searchField.setLastSearch(searchField.getEditText().getText().toString());

                                // Text-change dispatch is switched off while the chosen word is
                                // written into the field and switched back on right after; the
                                // previous text is stored with setLastSearch first.
                                searchField.setDispatchTextChanged(false);

                                searchField.getEditText().setText(wordToFoundWithAccents);

                                searchField.setDispatchTextChanged(true);

                                indexLayout.setVisibility(View.GONE);

                                initializeSearch(wordToFoundWithAccents, null);

                                InputMethodManager imm = (InputMethodManager)
                                        ((FragmentActivity) mListView.getContext())
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);

                                CatalogFragment.mRootView.requestFocus();
                            }
                        });

                        // Touching the list hides the keyboard and moves focus to the root view;
                        // returning false lets the list still scroll and handle clicks.
                        mListView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                v.requestFocus();
                                InputMethodManager imm = (InputMethodManager)
                                        ((FragmentActivity)mListView.getContext())
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);

                                CatalogFragment.mRootView.requestFocus();
                                return false;
                            }
                        });

                    }
					else {
						// Without suggestions, a query with a space is searched by its words, and
						// any other query as a single word.
						if (wordToFoundWithAccents.contains(" ")) {
							initializeSearch(wordToFoundWithAccents, multiWordsArray);
						} else {
							initializeSearch(wordToFoundWithAccents, null);
						}
					}
				}
				else
				{
					// Index AZ mode always searches the text as one word, without splitting or
					// suggestions.
					initializeSearch(wordToFoundWithAccents, null);
				}
			}
			else
            {
				// On failure the progress bar is hidden, running queues are ended and the catalog
				// leaves search.
				progressBar.setVisibility(View.GONE);

				if (FileManager.mainQue != null) {
					if(BuildMode.DEBUG) {
						LogUtils.LOGD(TAG, "end queue in search");
					}
					FileManager.mainQue.endQueue();
				}
				if (CatalogFragment.queueDwndAll != null) {
					if(BuildMode.DEBUG) {
						LogUtils.LOGD(TAG, "end queue in search");
					}
					CatalogFragment.queueDwndAll.endQueue();
				}

				// The current page is set again to its own value before the go-back actions are
				// queued.
				catalog.setCurrentPage(catalog.getCurrentPage());
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                // Every action registered for "goBackFromSearch" on this catalog goes into a new
                // queue with this action's parameters, and the queue starts at once.
                for (AbstractAction action : ActionManager.getInstance().getAction(
						"goBackFromSearch", null, null,
						catalog.getInternalId(), "goBackFromSearch", false,
						paramsObject)) {
                    mainQue.addItemToQueue(action);
                }
				
				mainQue.startQueue();
			}
		}

	}

	/**
	 * Adds a message to the scroll when there is nothing to suggest: the two-char minimum takes
	 * precedence over the no-result text.
	 */
	void verifyNoResults(String wordToFoundWithAccents, List<SearchItem> suggestionsItemList) {
		if (wordToFoundWithAccents.length() < 2 || (suggestionsItemList.size() == 0)) {
			TextView noResult = new TextView(catalog.getContext());
			if (wordToFoundWithAccents.length() < 2) {
				noResult.setText(((FragmentActivity)catalog.getContext()).getResources().getString(R.string.search_min_2_chars));
			} else if (suggestionsItemList.size() == 0) {
				noResult.setText(((FragmentActivity)catalog.getContext()).getResources().getString(R.string.search_no_result));
			}
			noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth - newXPos*2,
					View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec((int)searchField.getObjectHeight(),
							View.MeasureSpec.EXACTLY));
			noResult.layout(newXPos, 0, scrollWidth - newXPos, (int)searchField.getObjectHeight());
			noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			noResult.setTextColor(Color.WHITE);
			noResult.setTextSize(16.0f);

			LogUtils.LOGD(TAG, "no results");

			searchScroll.addView(noResult);
		} else {
			LogUtils.LOGD(TAG, "suggestionsItemList size is > 0");
		}
	}


    /**
     * Prepares one batch of rows. doInBackground walks the pages from the shared rowsLoaded,
     * requesting missing thumbnails and page text. onPostExecute walks the same pages again from
     * the start it saved in localRowsLoaded and calls loadSearchResults for each, in the same
     * order.
     */
    public static class Dwn_task extends AsyncTask<Context, Integer, Void> {
        String mUrlImage;
        String kta_images_url;
		CatalogInfo catalogInfo;
		List<PageNumbering> pageNu;
		int prog = 0;
		int localRowsLoaded;
        ProgressBar progressBar;
		String wordToFoundWithoutAccents;
        ArrayList <String> expression;

        public Dwn_task(String wordToFoundWithoutAccents, ArrayList <String> expression) {
			mUrlImage = catalog.getCatalogInfo().getKtaUrl();
            kta_images_url = catalog.getCatalogInfo().getDataUrl();
            // The row counter is copied at construction, so onPostExecute starts building at the
            // same page where doInBackground starts downloading.
            localRowsLoaded = rowsLoaded;
            this.wordToFoundWithoutAccents = wordToFoundWithoutAccents;
            this.expression = expression;
			catalogInfo = catalog.getCatalogInfo();
			pageNu = catalog.getPageNumbering();
        }

        @Override
        protected void onPreExecute() {
            progressBar = (ProgressBar) ((FragmentActivity) catalog.getContext())
                    .findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
		
		/**
		 * Rows 0 up to the singular count are singular pages, and the following rows are plural
		 * pages indexed by row minus singular count. One pass of the loop can handle both at the
		 * boundary: with 3 singular and 2 plural pages, pass 2 handles rows 2 and 3.
		 */
		@Override
		protected Void doInBackground(Context...params) {
			publishProgress(prog);
			prog++;
			if(!isCancelled()) {
				for(int k=0; k < rowsToLoadOnce; k++ ) {
					if (!isCancelled()) {
						if (searchWord != null && rowsLoaded < searchWord.getPagesSeparated().size()) {
							int pagecatalog = searchWord.getPagesSeparated().get(rowsLoaded);
							// The display page is remapped to the real page the same way
							// loadSearchResults does it, so the requested file is the one it later
							// opens.
							if (pageNu != null) {
								int new_position = 0;
								for (int i = 0; i < pageNu.size(); i++) {
									if (("" + pagecatalog).equalsIgnoreCase(pageNu.get(i).getDisplayPage())) {
										String real_pos = pageNu.get(i).getRealPage();
										new_position = Integer.parseInt(real_pos);
										break;
									}
								}
								pagecatalog = new_position;
							}
							String formatedi = String.format(Locale.US, "%04d", pagecatalog);
							File f = new File(folder.getPath(), formatedi + catalogInfo.getImgDiapoExtension());

							// A missing or zero-length thumbnail is requested from the catalog URL
							// plus the data URL plus the file name, unless that URL is already in
							// the catalog's in-progress list.
							if (!f.isFile() || f.length() == 0) {
								LogUtils.LOGD(TAG, "download file " + formatedi + catalogInfo.getImgDiapoExtension());

								String from = mUrlImage + kta_images_url + f.getName();

								if (!catalog.getInProgress().contains(from)) {
									CatalogFragment.downloadFile(f, folder.getPath(), catalog, from, f.getPath());
								}
							}
							LogUtils.LOGD(TAG, "obj " + obj);
							// Page text is requested only when results show text, because
							// loadSearchResults reads it only then.
							if (catalogInfo.isShowTextInSearchResults()) {
								if (searchWord.getPagesSeparated().size() > rowsLoaded) {
									obj.downloadPdfTextContent(catalog, catalogInfo.getUrlPdfTextContent(),
											searchWord.getPagesSeparated().get(rowsLoaded));
								}
							}
							rowsLoaded++;
						}
						// This branch is entered only once every singular row is done; it handles
						// the plural pages that follow.
						if (searchWordPl != null && rowsLoaded < searchWord.getPagesSeparated().size() + searchWordPl.getPagesSeparated().size() &&
								rowsLoaded >= searchWord.getPagesSeparated().size()) {
							int pagecatalog = searchWordPl.getPagesSeparated().get(rowsLoaded - searchWord.getPagesSeparated().size());
							if (pageNu != null) {
								int new_position = 0;
								for (int i = 0; i < pageNu.size(); i++) {
									if (("" + pagecatalog).equalsIgnoreCase(pageNu.get(i).getDisplayPage())) {
										String real_pos = pageNu.get(i).getRealPage();
										new_position = Integer.parseInt(real_pos);
										break;
									}
								}
								pagecatalog = new_position;
							}
							String formatedi = String.format(Locale.US, "%04d", pagecatalog);
							File f = new File(folder.getPath(), formatedi + catalogInfo.getImgDiapoExtension());

							if (!f.isFile() || f.length() == 0) {
								LogUtils.LOGD(TAG, "download file " + formatedi + catalogInfo.getImgDiapoExtension());
								String from = mUrlImage + kta_images_url + f.getName();

								if (!catalog.getInProgress().contains(from)) {
									CatalogFragment.downloadFile(f, folder.getPath(), catalog, from, f.getPath());
								}
							}
							if (catalogInfo.isShowTextInSearchResults()) {
								if (searchWordPl.getPagesSeparated().size() > rowsLoaded - searchWord.getPagesSeparated().size()) {
									obj.downloadPdfTextContent(catalog, catalogInfo.getUrlPdfTextContent(),
											searchWordPl.getPagesSeparated().get(rowsLoaded - searchWord.getPagesSeparated().size()));
								}
							}
							rowsLoaded++;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Progress is published once with value 0 at the start of doInBackground and passed to the
		 * activity's setProgress.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			((FragmentActivity) catalog.getContext()).setProgress(progress[0]);
		}

		/**
		 * On cancel the bar is hidden only while the activity is not finishing.
		 */
		@Override
		protected void onCancelled() {

			if (!((FragmentActivity) catalog.getContext()).isFinishing()) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Rows are built on the UI thread in the order pages were prepared; plural rows search the
		 * text for the plural word instead of the singular.
		 */
		@Override
		protected void onPostExecute(Void unused) {

            LogUtils.LOGD(TAG, "on post execute " );

			progressBar.setVisibility(View.INVISIBLE);

            for(int k=0; k < rowsToLoadOnce; k++ ){

                        if (searchWord != null && localRowsLoaded < searchWord.getPagesSeparated().size()) {

                            loadSearchResults(searchWord, localRowsLoaded, localRowsLoaded, false, wordToFoundWithoutAccents, expression);

                            localRowsLoaded ++;
                        }
                        if (searchWordPl != null && localRowsLoaded < searchWord.getPagesSeparated().size() + searchWordPl.getPagesSeparated().size() &&
                                localRowsLoaded >= searchWord.getPagesSeparated().size()) {
                            // The task's word is switched to the plural form, so later calls
                            // search and highlight the plural.
                            wordToFoundWithoutAccents = searchWord.getWordPl();

                            loadSearchResults(searchWordPl, localRowsLoaded-searchWord.getPagesSeparated().size(),
                                    localRowsLoaded, true, wordToFoundWithoutAccents, expression);

                            localRowsLoaded ++;
                        }
                    }

            }

        }

		/**
		 * Adds the three values; used for the scroll's y position: panel top, margin and field
		 * height.
		 */
		public int retrieveHeight(int nr1, int nr2, int nr3) {

			return nr1 + nr2 + nr3;

		}

		/**
		 * Returns nr1 minus twice nr2 plus nr3; used for the scroll height.
		 */
		public int retrieveHeight2(int nr1, int nr2, int nr3) {

			return nr1 - (nr2*2) + nr3;
		}

				
		/**
		 * List adapter for the suggestion list; it shows each suggested entry's word and hides its
		 * page field.
		 */
		class ContentAdapter extends BaseAdapter {

			private List<SearchItem> mData = new ArrayList<SearchItem>();
			private final LayoutInflater mInflater;

			public ContentAdapter(Context context, List<SearchItem> suggestionsAllResults) {
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.mData = suggestionsAllResults;
			}

			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Rows are recycled: a new view is inflated only when none is passed in, and its two
			 * text views are cached in a ViewHolder tag.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.index_az_list_item, null);
					holder.text = (TextView) convertView.findViewById(R.id.tv_list_item_word);
					holder.pages = (TextView) convertView.findViewById(R.id.tv_list_item_pages);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(String.format("%s", mData.get(position).getWord()));

				// The page count view in the shared item layout is hidden in every suggestion row.
				holder.pages.setVisibility(View.GONE);

				return convertView;
			}

			@Override
			public SearchItem getItem(int position) {
				return mData.get(position);
			}

			class ViewHolder {
				TextView text;
				TextView pages;
			}
		}
}
