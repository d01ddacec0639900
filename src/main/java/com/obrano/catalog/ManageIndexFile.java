package com.obrano.catalog;

import static com.obrano.utils.LogUtils.LOGD;

import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.SearchItem;
import com.obrano.utils.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Manage download of index page and its custom elements: getText.js script and TxtContent files
 */
public class ManageIndexFile
{
	
	private static final String TAG = "ManageIndexFile";
	/**
	 * Shared by both download methods and reset at the start of each call, so rely only on the
	 * returned value.
	 */
	int download_status = 1;
	/**
	 * Status codes returned by downloadIndexFile and downloadGetTextFile.
	 */
	public static int DOWNLOAD_ERROR = 0;
	public static int DOWNLOAD_SUCCES = 1;
	public static int NOCONNECTION_ERROR = 2;
	private final File mfolder;
	
	public ManageIndexFile( Catalog catalog )
	{
		// put index 
		mfolder = new File( catalog.getCatalogInfo().getCatalogPath() + catalog.getCatalogInfo().getCatalogDesc());
        mfolder.mkdirs();
	}
	
	public static String getTag()
	{
		return TAG;
	}
	
	
	/**
	 * Download index.js
	 * @return download_status
	 */ 
	public int downloadIndexFile( Catalog catalog , String url_index, boolean isInIndexAZ)
	{
		try
		{
			download_status = DOWNLOAD_SUCCES;
			// download index
			String from = url_index;
			String to;
			if ( isInIndexAZ )
			{
				to = mfolder.getAbsolutePath() + "/" + catalog.getCatalogInfo().getIndexAZName();
			}
			else
			{
				to = mfolder.getAbsolutePath() + "/" + catalog.getCatalogInfo().getIndexName();
			}
			File f;
			
			if (isInIndexAZ)
			{
				f = new File( mfolder.getAbsolutePath() , catalog.getCatalogInfo().getIndexAZName() );
			}
			else
			{
				f = new File( mfolder.getAbsolutePath() , catalog.getCatalogInfo().getIndexName() );

			}
			// check if external storage not empty , if yes and files inside , don't go to download
			if ( (f.isFile() ) && ( f.length() > 0 ) )
			{
				return download_status; // its OK
			}
			
 
			// entry exists with content but is not a regular file: download again without checking connection
			if ( f.exists() && f.length() != 0 )
			{
				// A URL already in the catalog's in-progress list is left to that download, and
				// the status stays success.
				if ( !((catalog.getInProgress()).contains(from))) 
				{
					// A downloadFile result of 0 counts as failure.
					if ( CatalogFragment.downloadFile(f, mfolder.getAbsolutePath(),catalog, from, to) == 0)
							download_status  = DOWNLOAD_ERROR;
				}
			}

				
			else if ( UiUtils.connectionAvailable( catalog.getContext() ) )
			{
				if ( !((catalog.getInProgress()).contains(from)) )
				{
					if ( CatalogFragment.downloadFile(f, mfolder.getAbsolutePath(),catalog, from, to) == 0)
							download_status  = DOWNLOAD_ERROR;
				}
			}
			else
			{
				// Reached only when nothing usable is on disk and there is no connection.
				download_status  = NOCONNECTION_ERROR;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			download_status  = DOWNLOAD_ERROR;
		}

		return download_status;
	}
	
	
	/**
	 * Download getText.js , custom java script file for index
	 * @param urlGetText
	 * @return download_status
	 */
	public int downloadGetTextFile( Catalog catalog , String urlGetText )
	{
		try
		{
			download_status = DOWNLOAD_SUCCES;
			String from = urlGetText;
			String to = mfolder.getAbsolutePath() + "/getText.js";
			File f = new File( mfolder.getAbsolutePath() , "getText.js" );
				
			// check if external storage is empty , if yes, download
			if ( f.isFile() && (f.length() > 0) )
			{
				return download_status; // its OK
			}
				
			// entry exists with content but is not a regular file: download again without checking connection
			if ( f.exists() && (f.length() != 0) )
			{
				if ( !((catalog.getInProgress()).contains(from)) ) 
				{
					if ( CatalogFragment.downloadFile(f, mfolder.getAbsolutePath(),catalog, from, to) == 0)
						download_status  = DOWNLOAD_ERROR;
				}
			}

			else if ( UiUtils.connectionAvailable( catalog.getContext() ) )
			{
				if ( !((catalog.getInProgress()).contains(from)) )
				{
					if ( CatalogFragment.downloadFile(f, mfolder.getAbsolutePath(),catalog, from , to) == 0)
						download_status  = DOWNLOAD_ERROR;
				}
			}
			else
			{
				download_status = NOCONNECTION_ERROR;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			download_status  = DOWNLOAD_ERROR;
		}
		return download_status;
	}
	
	
	/**
	 * Download TxtContent containing pdf text content file for a particular page
	 * @param catalog
	 * @param urlPdfTextContent
	 * @param nrPage
	 * @return download_status
	 */
	public boolean downloadPdfTextContent( Catalog catalog , String  urlPdfTextContent , int nrPage)
	{
		LOGD( TAG, "download pdf text content ");
		boolean download_status = true;

		try {
			// Locale.US keeps ASCII digits. Page 26 gives "0026", so the URL ends in "0026.txt"
			// and urlPdfTextContent must end with its own separator.
			String formatedNrPage = String.format(Locale.US, "%04d", nrPage);

			String from = urlPdfTextContent  + formatedNrPage + ".txt";

			File to = new File( mfolder, formatedNrPage + ".txt");

			// if file exist ?
			if ( to.isFile() && ( to.length() > 0 ) )
			{
				LOGD(TAG, "pdf already exists " + from);
			}
			else
			{
				// if not in catalog in progress effect ( case user touch another page super fast )
				if ( !((catalog.getInProgress()).contains(from)) )
				{
					// The result is not checked; false is returned only when an exception is
					// thrown.
					CatalogFragment.downloadFile( to, mfolder.getAbsolutePath(), catalog, from, to.getAbsolutePath() );
					LOGD(TAG, "download pdf " + from );
				}
				else
				{
					LOGD(TAG, "catalog in progress contains " + from);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			download_status = false;
		}
		return download_status;
	}
	
	
	/**
	 * Load the index file words and pages into the DB
	 */
	public void loadIndexFile(final Catalog catalog, final int firstPage, final int pagesNr, final int offset, boolean isInIndexAZ)
	{

		DBConnector dbc;

		LOGD(TAG, "feed DB");
		if ( !isInIndexAZ )
		{
			// The table name is the catalog description reduced to letters and digits plus the
			// index file name up to the first dot. For example, "Mon catalogue" and "index.js"
			// give "Moncatalogueindex".
			dbc = new DBConnector( catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") +
					catalog.getCatalogInfo().getIndexName().split("\\.")[0]);
		}
		else
			dbc = new DBConnector( catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") +
					catalog.getCatalogInfo().getIndexAZName().split("\\.")[0]);

		dbc.open();

		LOGD(TAG , "clear DB content" );
		// This runs before the transaction begins, so the deletion is committed even if the load
		// below fails.
		dbc.deleteAllSearchItems();	// clear before fill
		dbc.database.beginTransaction();

		BufferedReader br = null;

		try
		{
			File indexFile;
			if ( isInIndexAZ )
			{
				indexFile = new File( mfolder, catalog.getCatalogInfo().getIndexAZName() );
			}
			else
			{
				indexFile = new File( mfolder, catalog.getCatalogInfo().getIndexName() );
			}
			br = new BufferedReader( new FileReader(indexFile) );
			// The first line is always discarded, even if it holds an entry.
			br.readLine(); // skip header line

			String s1 = "\"";
			String s2 = " \\| ";
			String tmp;
			String[] bloc;
			String line;

			int maxLinesEmpty = 100;
			// This counts over the whole file and is never reset, so at most 100 empty lines are
			// tolerated in total.
			int nrEmptyLines = 0;

			while (br.ready())
			{
					tmp = br.readLine();
					while ((("").equals(tmp)) && (nrEmptyLines < maxLinesEmpty))   // nbLines empty lines in index tolerated
					{
						nrEmptyLines++;
						tmp = br.readLine();
					}

				// Only the text between the first and second double quotes is used. For example,
				// x"chaise | 12,14 | chaises" gives word "chaise", pages "12,14" and plural
				// "chaises". A line with no double quote, or with fewer than two fields, throws
				// and stops the load.
				line = tmp.split(s1)[1];
				bloc = line.split(s2);

				if ( bloc.length > 2 )
				{
					dbc.insertSearchItem( new SearchItem( bloc[0], bloc[1], bloc[2] ,  firstPage, pagesNr, offset ));
				} else
				{
					// With only word and pages present, the plural is stored as empty.
					dbc.insertSearchItem( new SearchItem( bloc[0], bloc[1], "", firstPage, pagesNr, offset ));
				}
			}
			dbc.database.setTransactionSuccessful();
			dbc.database.endTransaction();
			// Reached only when every line parsed.
			dbc.close();
			LOGD(TAG, "done feedDB");
		}
		catch (Exception e)
		{
			if (dbc.database.inTransaction()) {
				dbc.database.endTransaction();
			}
			dbc.close();
			if(br != null){
				try {
					br.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		if (br != null) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!isInIndexAZ )
		{
			dbc = new DBConnector( catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") +
					catalog.getCatalogInfo().getIndexName().split("\\.")[0]);
		}
		else
			dbc = new DBConnector( catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "") +
					catalog.getCatalogInfo().getIndexAZName().split("\\.")[0]);

		dbc.open();
		dbc.close();
	}
	
	
	/**
	 * Load downloaded getText.js
	 */
	public String loadGetTextFile( )
	{
		String getText = "";
		BufferedReader br = null;
		try
		{
			File getTextFile = new File( mfolder , "getText.js" );
			br = new BufferedReader( new FileReader( getTextFile ) );

			while ( br.ready() )
			{
				// Lines are joined with no separator, so the script must not depend on line
				// breaks; a // comment would swallow everything after it.
				getText = getText + br.readLine();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Empty if the file is missing or unreadable.
		return getText;
	}
	
	
	/**
	 * Load downloaded text content for a page from txtContent page.txt file
	 * @param nrPage
	 * @return
	 */
	public String loadPdfTextContent( int nrPage )
	{
		String pdfTextContent = "";
		BufferedReader br = null;
		try
		{
			// e.g. .../catalog_name/0026.txt
			String formatedNrPage = String.format(Locale.US, "%04d", nrPage);
			File f = new File( mfolder, formatedNrPage + ".txt");
			br = new BufferedReader( new FileReader( f ) );

			while ( br.ready() )
			{
				// Each line is prefixed with a space, so non-empty content starts with one.
				pdfTextContent = pdfTextContent + " " + br.readLine();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// strip a trailing "null"
		if ( (pdfTextContent.endsWith("null")) && (!("").equals(pdfTextContent)) )
		{
			pdfTextContent = pdfTextContent.substring(0, (pdfTextContent.length())-4 );
		}
		return pdfTextContent;
	}
	
	
}
