/*
 * Shows a catalog inside a support Fragment. onStart builds the Mainframe and its Catalog on a
 * background AsyncTask unless ScopingManager already holds a "catalog" object, and onPostExecute
 * then attaches the view and may queue the summary actions. Static helpers decode page images, put
 * two pages side by side, paint price labels onto them and download a page file through a temp
 * file. The back key and onDestroyView both go through clearMemory, which either queues navigation
 * actions through QueueHandler and ActionManager or removes page, pager, summary and search views
 * and frees their bitmaps. Much state is static and shared with other classes: mRootView, the
 * download queues and tasks, the manager singletons and EventHandlerCore.handlers, which
 * onDestroy, onDestroyView and clearVariablesAndStopTasks reset.
 */
package com.obrano.catalog;

import static com.obrano.utils.LogUtils.LOGD;
import static com.obrano.utils.LogUtils.LOGW;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obrano.R;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.actions.DiapoPageAction;
import com.obrano.catalog.actions.DownloadOneFileAction;
import com.obrano.catalog.actions.DragEndInSummaryAction;
import com.obrano.catalog.actions.FlingInSummaryAction;
import com.obrano.catalog.actions.GoBackFromSummaryAction;
import com.obrano.catalog.actions.GoToSummaryAction;
import com.obrano.catalog.actions.ManageMapsAndHotspotsAction;
import com.obrano.catalog.actions.SearchAction;
import com.obrano.catalog.eventHandlerPack.EventHandlerCore;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ModulesManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.managers.SkinManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.catalog.objects.Mainframe;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.Txt;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.catalog.prices.PriceObject;
import com.obrano.utils.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Reads its arguments (catalogDesc, catalogPath, fromAnotherCatalog, startWithPage, optional
 * startWithPageHasOffset and ktaUrl) in onStart, so it must be created with a Bundle that holds
 * them.
 */
public class CatalogFragment extends Fragment

{
	
	/**
	 * Root view built by LoadMainframe in its background step; it stays null until that step has
	 * run, and the page0 view is removed from it on rotation and on leaving the catalog.
	 */
	Mainframe mainframe;
	public String catalogDesc;
	/**
	 * Set by LoadMainframe from ScopingManager. onStart, onConfigurationChanged, onDestroyView and
	 * clearMemory look the catalog up again by the id "catalog" and do not read this field.
	 */
	public Catalog catalog;
	ProgressBar progressBar;
	/**
	 * Copied from the "ktaUrl" argument on every onStart.
	 */
	public static String ktaUrl;
	/**
	 * Static so that LoadMainframe and clearMemory can reach views of the layout, such as
	 * catalogLayout and fl_index. Each onCreateView replaces it.
	 */
	public static ViewGroup mRootView;
	
	Context context;
	public static String basketId;
	public static String favoritesId;
	/**
	 * Ended, if set, on an orientation change and when leaving search results.
	 */
	public static QueueHandler queueDwndAll;
	public static final String TAG = "CatalogFragment";
	/**
	 * Holds the last result of loadFromUri or loadFromUriAndDrawPrices. Each call resets it to
	 * null first.
	 */
	public static Bitmap bitmap;
	/**
	 * Holds the last result of combineImages or combineImagesAndDrawPrices, reset to null at the
	 * start of each call.
	 */
	public static Bitmap combo;
	
	/**
	 * Page to open first and its offset flag, taken from the arguments. startWithPageHasOffset
	 * defaults to 1, and startWithPage may be replaced by a stored page in
	 * getStartWithPageFromPref.
	 */
	int startWithPage, startWithPageHasOffset;
	

	/**
	 * Return codes of downloadFile, which only returns DOWNLOAD_SUCCES or DOWNLOAD_ERROR.
	 */
	public static int DOWNLOAD_ERROR = 0;
	public static int DOWNLOAD_SUCCES = 1;
	public static int NOCONNECTION_ERROR = 2;
	/**
	 * When true, tearing the catalog down in clearMemory does not call the activity's
	 * onBackPressed.
	 */
	boolean fromAnotherCatalog;
	
	
	/**
	 * Works out the device's natural orientation from the current rotation and the reported
	 * orientation. For example, a device at ROTATION_0 that reports landscape is naturally
	 * landscape. So is one at ROTATION_90 that reports portrait. Every other case gives portrait.
	 */
	public static int getDeviceDefaultOrientation(Context baseContext) {

	    WindowManager windowManager =  (WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE);

	    Configuration config = baseContext.getResources().getConfiguration();

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        || ((rotation == Surface.ROTATION_90|| rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT)) {

	      return Configuration.ORIENTATION_LANDSCAPE;
	    }
	    else {
	      return Configuration.ORIENTATION_PORTRAIT;
	    }
	}
	
	/**
	 * Turns the display rotation into portrait or landscape relative to the natural orientation
	 * from getDeviceDefaultOrientation. A naturally portrait phone at ROTATION_90 gives landscape.
	 * A naturally landscape tablet at ROTATION_270 gives portrait.
	 */
	public static int getDeviceRealOrientation(Context baseContext) {

	    WindowManager windowManager =  (WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE);

	    int rotation = windowManager.getDefaultDisplay().getRotation();

	    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            getDeviceDefaultOrientation(baseContext)==Configuration.ORIENTATION_PORTRAIT)
	        || ((rotation == Surface.ROTATION_90|| rotation == Surface.ROTATION_270) &&
	            getDeviceDefaultOrientation(baseContext)==Configuration.ORIENTATION_LANDSCAPE)) {

	      return Configuration.ORIENTATION_PORTRAIT;
	    }
	    else {
	      return Configuration.ORIENTATION_LANDSCAPE;
	    }

	}
	
	/**
	 * Read from file to Bitmap; the file is deleted if it can't be decoded
	 * @param fileUri - image file
	 */
	public static Bitmap loadFromUri(final File fileUri, int apiLevel, int classMemory) throws IOException
	{
		// Cleared first, so a failed decode leaves null in the shared static field as well as in
		// the return value.
		bitmap = null;
		LOGD(TAG, "load from uri file name " +fileUri.getName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No dithering and no density scaling, so the decoded bitmap keeps the file's pixel size.
		options.inDither = false;
		options.inScaled = false;
		// ARGB_8888 (4 bytes per pixel) is chosen only when apiLevel is at most 8 and classMemory
		// is above 24. Every other combination decodes to RGB_565 (2 bytes per pixel), which
		// halves memory. For example, apiLevel 8 with classMemory 32 gives ARGB_8888, and apiLevel
		// 9 always gives RGB_565.
		if(apiLevel<=8 && classMemory > 24)
		{
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		else
		{
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		
		// BitmapFactory.decodeFile returns null rather than throwing when the file is missing or
		// can't be decoded.
		bitmap = BitmapFactory.decodeFile(fileUri.toString(), options);
		
		// A regular file that failed to decode is deleted, so a later check for the file finds it
		// absent and it can be fetched again. A missing path is left alone.
		if(bitmap==null && fileUri.isFile())
		{	
			LOGD(TAG, "delete file " +fileUri.getName());
			fileUri.delete();
		}
		
		return bitmap;
	}
	
	public static Bitmap loadFromUriAndDrawPrices(final File fileUri, int apiLevel, int classMemory, List<PriceObject> pricesFromXml, Page currentPage, int pagesrcHeight, int pagesrcWidth, String currencySymbol) throws IOException
	{
		// Same decode path as loadFromUri. Prices are then drawn at full page position, since -1
		// is passed as leftPricesNo.
		bitmap = null;
		LOGD(TAG, "load from uri file name " +fileUri.getName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inScaled = false;
		if(apiLevel<=8 && classMemory > 24)
		{
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		else
		{
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		
		bitmap = BitmapFactory.decodeFile(fileUri.toString(), options);
		
		// An undecodable regular file is deleted, exactly as in loadFromUri.
		if(bitmap==null && fileUri.isFile())
		{	
			LOGD(TAG, "delete file " +fileUri.getName());
			fileUri.delete();
		}
		
		// Prices are drawn only on a decoded image. On failure null is returned without touching
		// pricesFromXml.
		if(bitmap!=null)
		bitmap= drawPrices(pricesFromXml, currentPage, pagesrcHeight, pagesrcWidth, bitmap, -1, currencySymbol);

		return bitmap;
	}
	
	/**
	 * Draw prices on a mutable copy of the bitmap
	 * @param pricesFromXml
	 * @param currentPage
	 * @param bitmap
	 * @param leftPricesNo - number of prices belonging to the left image of combined images (the others are shifted by pagesrcWidth), -1 otherwise
	 * @param currencySymbol
	 */
	static Bitmap drawPrices(List<PriceObject> pricesFromXml, Page currentPage, int pagesrcHeight, int pagesrcWidth, Bitmap bitmap, int leftPricesNo, String currencySymbol)
	{
		// Bitmap.getConfig can return null for some formats. The copy below then falls back to
		// ARGB_8888.
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		  // set default bitmap config if none
		if(bitmapConfig == null) {
		    bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		// resource bitmaps are imutable, 
		// so we need to convert it to mutable one
		bitmap = bitmap.copy(bitmapConfig, true);
		
		// The canvas draws onto the mutable copy, and that copy is what the method returns. The
		// caller's bitmap is left unchanged.
		Canvas canvas = new Canvas(bitmap);
		
		// Index 4 of FileManager.calculatePageRapport is the factor that every price coordinate
		// and font size below is multiplied by.
		float rapport = FileManager.calculatePageRapport(currentPage, pagesrcHeight, false, bitmap)[4];
		LOGD(TAG, "page nr" +currentPage.getPageNr() +" rapport " +rapport);

		int pricesFromXmlSize;
		// A null price list returns the mutable copy with nothing drawn on it.
		if(pricesFromXml!=null)
		{
			pricesFromXmlSize= pricesFromXml.size();
			for(int i=0;i<pricesFromXmlSize;i++)
			{
				// With leftPricesNo set, prices from that index onward are shifted right by one
				// page width before scaling. For example, with leftPricesNo 3, pagesrcWidth 600
				// and rapport 0.5, price 3 at x 100 becomes 700 and then 350.
				if(i>=leftPricesNo && leftPricesNo!=-1)
				{
					pricesFromXml.get(i).setX(pricesFromXml.get(i).getX()+pagesrcWidth);
				}
				// coordinates
				pricesFromXml.get(i).setX(Math.round(pricesFromXml.get(i).getX()*rapport));
				
				
				float priceIntegerFontSize, priceDecimalFontSize;
				// Prices at least 34 high are split into a large and a small size, and lower ones
				// use one size. For height 40, priceIntegerFontSize is 12 (0.3 × 40) and
				// priceDecimalFontSize is 28 (0.7 × 40). For height 20, both are 14.
				if(pricesFromXml.get(i).getHeight()>=34)
				{
					priceIntegerFontSize= pricesFromXml.get(i).getHeight();
					priceIntegerFontSize=priceIntegerFontSize*0.3f;
					priceDecimalFontSize=pricesFromXml.get(i).getHeight()*0.7f;
				}
				else
				{
					priceDecimalFontSize=pricesFromXml.get(i).getHeight()*0.7f;
					priceIntegerFontSize=priceDecimalFontSize;
				}
					
				
				// drawText places text by its baseline, so y is moved down by the scaled large
				// font size. For y 100, height 40 and rapport 0.5, that gives 50 + 14 = 64.
				pricesFromXml.get(i).setY(Math.round(pricesFromXml.get(i).getY()*rapport)+Math.round(priceDecimalFontSize*rapport));

				String drawText = ""+pricesFromXml.get(i).getPrice();
				
				Paint paint;
				paint = new Paint( Paint.ANTI_ALIAS_FLAG );
				// Color.parseColor throws IllegalArgumentException if flashColorToHtml returns a
				// string it can't parse.
				paint.setColor(Color.parseColor(pricesFromXml.get(i).flashColorToHtml()));
				// font size
				paint.setTextSize((float)Math.round(priceDecimalFontSize*rapport));
				
				// Equal sizes only happen in the branch for heights under 34. There the price and
				// currency symbol are drawn as one string.
				if(priceIntegerFontSize==priceDecimalFontSize)
				{
					
					drawText = ""+pricesFromXml.get(i).getPrice()+currencySymbol;
					canvas.drawText(drawText, pricesFromXml.get(i).getX(), pricesFromXml.get(i).getY(), paint);
				}
				else
				{
					// The integer part is drawn at the large size. Its measured width w2 then
					// places the currency symbol and the decimals just to its right at the smaller
					// size.
					drawText = ""+pricesFromXml.get(i).getPriceInteger();
					canvas.drawText(drawText, pricesFromXml.get(i).getX(), pricesFromXml.get(i).getY(), paint);
					float w2 = paint.measureText(drawText);
					paint.setTextSize((float)Math.round(priceIntegerFontSize*rapport));
					drawText = ""+currencySymbol;
					// The currency symbol is raised by the unscaled small size plus a tenth of the
					// large size. For height 40 that is 12 + 2.8 = 14.8 pixels above the baseline.
					canvas.drawText(drawText, pricesFromXml.get(i).getX()+w2, pricesFromXml.get(i).getY()-priceIntegerFontSize-(priceDecimalFontSize/10), paint);
					drawText = ""+pricesFromXml.get(i).getDecimal();
					// The decimals share the integer part's baseline and start at the same x as
					// the currency symbol, so the symbol sits above them.
					canvas.drawText(drawText, pricesFromXml.get(i).getX()+w2, pricesFromXml.get(i).getY(), paint);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Combine two images side by side in one
	 */
	public static Bitmap combineImages(Bitmap bitmap1, Bitmap bitmap2, int apiLevel, int classMemory)
	{
		int height;
		combo = null;
		// If either input is null, no bitmap is made and null is returned.
		if(bitmap1!=null && bitmap2 !=null)
		{
			// The combined height is the taller of the two. The combined width is the sum, so
			// bitmap2 starts exactly where bitmap1 ends.
			if(bitmap1.getHeight()>bitmap2.getHeight())
			{
				height= bitmap1.getHeight();
			}
			else{
				
				height= bitmap2.getHeight();
			}
			int width = bitmap1.getWidth() + bitmap2.getWidth();
			
			// Same rule as loadFromUri: ARGB_8888 only when apiLevel is at most 8 and classMemory
			// is above 24, otherwise RGB_565.
			if(apiLevel<=8 && classMemory > 24)
			{
				combo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			else
			{
				combo = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			Canvas comboImage = new Canvas(combo);
			comboImage.drawBitmap(bitmap1, 0f, 0f, null);
			// bitmap2 is drawn at x equal to bitmap1's width and at the same top edge. For
			// example, widths 600 and 600 give a 1200-wide image with the second page at x 600.
			comboImage.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);
		}
		
		return combo;
	}
	
	public static Bitmap combineImagesAndDrawPrices(Bitmap bitmap1, Bitmap bitmap2, int apiLevel, int classMemory, List<PriceObject> pricesFromXml, int leftPricesNo, Page currentPage, int pagesrcHeight, int pagesrcWidth, String currencySymbol)
	{
		// Joins the two bitmaps exactly as combineImages does, then draws prices whose index is at
		// least leftPricesNo offset by pagesrcWidth onto the right half.
		int height;
		combo = null;
		if(bitmap1!=null && bitmap2 !=null)
		{
			if(bitmap1.getHeight()>bitmap2.getHeight())
			{
				height= bitmap1.getHeight();
			}
			else{
				
				height= bitmap2.getHeight();
			}
			int width = bitmap1.getWidth() + bitmap2.getWidth();
			
			if(apiLevel<=8 && classMemory > 24)
			{
				combo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			else
			{
				combo = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			Canvas comboImage = new Canvas(combo);
			comboImage.drawBitmap(bitmap1, 0f, 0f, null);
			comboImage.drawBitmap(bitmap2, bitmap1.getWidth(), 0f, null);
		}
		// drawPrices returns a new mutable copy. combo is reassigned to it, so the static field
		// holds the priced image.
		if(combo!=null)
		combo = drawPrices(pricesFromXml, currentPage, pagesrcHeight, pagesrcWidth, combo, leftPricesNo, currencySymbol);
		
		return combo;
	}
	
	
	/**
	 * Downloads fileUrl into a temp file in folderPath, then renames it to fileUri
	 */
	
	public static int downloadFile(File fileUri, String folderPath, Catalog catalog, String fileUrl, String to) {
		// The temp name puts "temp" before the first dot: "p12.jpg" becomes "p12temp.jpg". With
		// several dots, the part after the second one is dropped ("a.b.c" gives "atemp.b"). A name
		// without a dot throws ArrayIndexOutOfBoundsException at name[1].
		String f= fileUri.getName();
		String [] name = f.split("\\.");
		String nameFile =name[0]+"temp."+name[1];
		File fileUriTemp= new File(folderPath, nameFile);
		LOGD(TAG, "file name "+fileUri.getName());
		int dwnd_succes = 1;
		// The URL is listed in the catalog's in-progress set for the whole download and removed at
		// the end, whether the download succeeds or fails.
		catalog.getInProgress().add(fileUrl);
		FileOutputStream fOut = null;
		HttpURLConnection connection = null;
		InputStream in = null;              
		      try {           
		          URL url = new URL(fileUrl);
		          connection = (HttpURLConnection) url.openConnection(); 				  
		          connection.setDoInput(true); 				  
		          // Only the connect timeout is set to 10 seconds. The reads below use the
		          // connection's default timeout.
		          connection.setConnectTimeout(10000);   
		          						  
		          connection.connect();   
		 
		          in = connection.getInputStream();     
		          fOut = new FileOutputStream(fileUriTemp.getPath()); 
		          byte[] buffer = new byte[4096]; 	
		          int count=0;
		          int total =0;			          
		          // Copies the body in 4 KB chunks into the temp file, so a partial body never
		          // appears under the final name.
		          while ((count = in.read(buffer)) != -1) {
		        	  fOut.write(buffer, 0, count);
		        	  total += count;
				   }
				   
				   fOut.flush();
				   fOut.close();
			} catch (MalformedURLException e) {
		      dwnd_succes = 0;
		      e.printStackTrace();
		  } catch (FileNotFoundException e) {
			  dwnd_succes = 0;
		      e.printStackTrace();
		  } catch (IOException e) {
			  dwnd_succes = 0;
		      e.printStackTrace();
		  } catch (Exception e) {
			  dwnd_succes = 0;
		      e.printStackTrace();
		  } finally {
			  if(fOut != null) {
				  try {
					  fOut.close();
				  } catch (IOException e) {
						e.printStackTrace();
			    } 
			  }
			  if(connection != null) {
				  connection.disconnect();
			  }
			  if(in != null) {
				  try {
					  in.close();
				  } catch (IOException e) {
						e.printStackTrace();
			    } 
			  }
		}
		// On success the temp file is renamed onto fileUri. On failure any partial temp file is
		// deleted, so only complete downloads appear under the final name.
		if(dwnd_succes ==1)
		{
			fileUriTemp.renameTo(fileUri);
		}
		else
		{
			if(fileUriTemp.isFile())
			{	
				LOGD(TAG, "delete file " +fileUriTemp.getName());
				fileUriTemp.delete();
			}
		}
		catalog.getInProgress().remove(fileUrl);
		LOGD(TAG, "finish download file " +fileUriTemp.getPath());
		return dwnd_succes ==1 ? DOWNLOAD_SUCCES : DOWNLOAD_ERROR;
	}
	

	/**
	 * Cancels the two shared image download tasks and resets the managers and event handlers, so
	 * the next catalog starts from empty state.
	 */
	public static void clearVariablesAndStopTasks()
	{
		if(FileManager.dwn_imageTask!=null)
		{
			FileManager.dwn_imageTask.cancel(true);
			FileManager.dwn_imageTask=null;
		}
		if( DownloadOneFileAction.dwn_imageTask != null) {
			DownloadOneFileAction.dwn_imageTask.cancel(true);
			DownloadOneFileAction.dwn_imageTask = null;
		}
		
		// Each manager's data and enforced flag are reset on the current instance first. Only then
		// is the instance reference cleared.
		ModulesManager.getInstance().setCataloguesInfo(new ArrayList<>());
		ScopingManager.getInstance().setMp(new HashMap<>());
		ModulesManager.getInstance().setEnforced(false);
		ModulesManager.getInstance().setInstance(null);
		ScopingManager.getInstance().setEnforced(false);
		ScopingManager.getInstance().setInstance(null);
		SkinManager.getInstance().setSkinsInfo(new ArrayList<>());
		SkinManager.getInstance().setEnforced(false);
		SkinManager.getInstance().setInstance(null);
		
		// Replaced with a new empty list, not cleared, so any code still holding the old list
		// keeps its contents.
		EventHandlerCore.handlers = new ArrayList<>();

	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LOGD(TAG, "on create catalog fragment");
	}
	
	public  int getActionBarHeight(Context context) {
	    int actionBarHeight = 0;
	    return actionBarHeight;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LOGW( TAG, "onStart catalog fragment" );
		// Arguments are read on every onStart, so a restart picks up the same Bundle values.
		// getArguments() must not be null here.
		context = getActivity();
		catalogDesc = getArguments().getString("catalogDesc");
		String catalogPath = getArguments().getString("catalogPath");
		fromAnotherCatalog = getArguments().getBoolean("fromAnotherCatalog");
		startWithPage = getArguments().getInt("startWithPage");
		// Defaults to 1 when the argument is absent, while startWithPage defaults to 0 through
		// getInt.
		startWithPageHasOffset = getArguments().getInt("startWithPageHasOffset", 1);
		// Called after startWithPage is read, so a stored page from preferences replaces the
		// argument value.
		getStartWithPageFromPref(context,catalogDesc);
		ktaUrl = getArguments().getString("ktaUrl");
		Catalog catalog;
		// A catalog already registered in ScopingManager, for example after a stop and restart of
		// the fragment, is reused, and nothing is rebuilt.
		catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
		if(catalog==null)
		{
			// progressBar was set in onCreateView, which the Fragment lifecycle runs before
			// onStart.
			LoadMainframe loadMainframeAsyncTask = new LoadMainframe(catalogDesc, catalogPath, progressBar, startWithPage, startWithPageHasOffset);
			// Up to API 10, execute() runs tasks in parallel. From API 11 execute() runs them one
			// at a time on a serial executor, so the thread pool is requested there so this load
			// is not queued behind other AsyncTasks.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					loadMainframeAsyncTask.execute();
	        } else {
	        		loadMainframeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
			LOGD(TAG, "catalog fragment - catalog is null - reload ");
		}
		else
		{
			LOGD(TAG, "catalog fragment - catalog isn't null - no reload ");
		}
	}
	
	/**
	 * Replaces startWithPage with the page stored under "openKtaAtPage" + kta_desc when
	 * "openKtaFromProduct" is "y". If nothing is stored, 1 is used.
	 */
	void getStartWithPageFromPref(Context context, String kta_desc)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if("y".equals(sharedPrefs.getString("openKtaFromProduct", "n")))
		{
			startWithPage = sharedPrefs.getInt("openKtaAtPage" + kta_desc, 1);
		}
		
		// The stored page is reset to 1 every time, so a stored page is used by one opening only.
		// The "openKtaFromProduct" flag itself is not reset here.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("openKtaAtPage"+kta_desc, 1);
		// commit() writes synchronously, so the reset is on disk before loading starts.
		editor.commit();	        
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOGD(TAG, "on createview catalog fragment ");
		
		// Inflated without a parent; the Fragment framework attaches the returned view to its
		// container.
		mRootView = (ViewGroup) inflater.inflate(R.layout.catalog, null);
		// The root view must be focusable in touch mode and hold focus to receive key events,
		// including the back key below.
		mRootView.setFocusableInTouchMode(true);
		mRootView.requestFocus();
		mRootView.setOnKeyListener( new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey( View v, int keyCode, KeyEvent event )
		    {
		    	boolean isConsumed = false;
		    	LOGD(TAG, "on key ");
		        // Only key-down events are handled, so the back key's matching up event does not
		        // run clearMemory a second time.
		        if( event.getAction() == KeyEvent.ACTION_DOWN )
		        {        	
		        	if( keyCode == KeyEvent.KEYCODE_BACK )
		            {	
		        		LOGD(TAG, "on KEYCODE_BACK ");
		        		// With true, clearMemory may end by calling the activity's onBackPressed.
		        		// Returning true consumes the key, so the framework does not also handle
		        		// it.
		        		clearMemory(true);
		        		isConsumed= true;
		            }
		        }
		        
		        return isConsumed;
		    }
		} );
		progressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar); 
		
		
		return mRootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Does nothing until a catalog is registered. Otherwise the page layout is rebuilt for the
	    // new orientation.
	    Catalog catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
	    if(catalog!=null)
	    {
			int orientationDevice;
			int W;
			int H;
			// Open popups tied to map and hotspot views are closed before the pages they belong to
			// are removed.
			if(ManageMapsAndHotspotsAction.qa!=null)
			{
				ManageMapsAndHotspotsAction.qa.dismiss();
			}
		if(ManageMapsAndHotspotsAction.alertDialog!=null)
		{
			ManageMapsAndHotspotsAction.alertDialog.cancel();
		}
		// page0 exists only in the landscape layout. It is removed only if the catalog was
		// landscape before this change, judged by catalog.getOrientation before the update below.
		if(catalog.getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
		{
			if(catalog.getCatalogInfo().getPage0() != null)
			{

				((ImageView)(((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0))).setImageBitmap(null);
				((ImageView)(((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0))).setImageDrawable(null);
				ScopingManager.getInstance().getObjectById("page0").removeAllViews();
				mainframe.removeView(ScopingManager.getInstance().getObjectById("page0"));
			

			}
		}
			// Pending download queues and tasks are stopped so they don't write images into page
			// views that are about to be removed.
			if(FileManager.mainQue!=null)
			{
				FileManager.mainQue.endQueue();
			}
			if(queueDwndAll!=null)
			{
				queueDwndAll.endQueue();
			}
			if(FileManager.dwn_imageTask!=null)
			{
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask=null;
			}
			
			if(DownloadOneFileAction.dwn_imageTask!=null)
			{
				DownloadOneFileAction.dwn_imageTask.cancel(true);
				DownloadOneFileAction.dwn_imageTask=null;
			}
			
			if(GoBackFromSummaryAction.dwn_imageTask!=null)
			{
				GoBackFromSummaryAction.dwn_imageTask.cancel(true);
				GoBackFromSummaryAction.dwn_imageTask=null;
			}
			
			if(GoToSummaryAction.dwn_imageTask!=null)
			{
				GoToSummaryAction.dwn_imageTask.cancel(true);
				GoToSummaryAction.dwn_imageTask=null;
			}
			
			if(SummaryScroll.dwn_imageTask!=null)
			{
				SummaryScroll.dwn_imageTask.cancel(true);
				SummaryScroll.dwn_imageTask=null;
			}

		int[] sizes = UiUtils.getDisplaySizes(context);

	    W = sizes[0];
	    H = sizes[1];
	   
		// Uses the rotation-based orientation rather than newConfig.orientation.
		orientationDevice= getDeviceRealOrientation(context);
		LOGD(TAG, "device real orient "+orientationDevice);

		catalog.getCatalogInfo().setOrientation(orientationDevice);
		// pagesrcSize must have the form "width|height", for example "768|1024". Integer.parseInt
		// throws NumberFormatException on anything else.
		int W_page_tmp = Integer.parseInt(catalog.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
		int H_page_tmp = Integer.parseInt(catalog.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
		catalog.getCatalogInfo().setModeDouble("false");
		// Each page is expected to hold a NormalPage, ZoomPage and DiaporamaPage as children 0, 1
		// and 2, each with an ImageView first. Images are cleared before the views are removed, so
		// the bitmaps are released.
		for(Page page: catalog.getPages())
		{
			((ImageView)(((NormalPage)page.getChildAt(0)).getChildAt(0))).setImageBitmap(null);
			((ImageView)(((NormalPage)page.getChildAt(0)).getChildAt(0))).setImageDrawable(null);
			((NormalPage)page.getChildAt(0)).removeAllViews();
			((ImageView)(((ZoomPage)page.getChildAt(1)).getChildAt(0))).setImageBitmap(null);
			((ImageView)(((ZoomPage)page.getChildAt(1)).getChildAt(0))).setImageDrawable(null);
			((ZoomPage)page.getChildAt(1)).removeAllViews();
			((ImageView)(((DiaporamaPage)page.getChildAt(2)).getChildAt(0))).setImageBitmap(null);
			((ImageView)(((DiaporamaPage)page.getChildAt(2)).getChildAt(0))).setImageDrawable(null);
			((DiaporamaPage)page.getChildAt(2)).removeAllViews();
			page.removeAllViews();
			catalog.items.remove(page);
			catalog.removeView(page);
		}
		catalog.setPages(new Vector<Page>(0));

		
		// Each pager's diaporama images are cleared and its children removed before the pager
		// views are taken out of the catalog below.
		for(int i = 0; i<catalog.getPagers().size(); i++)
		{
			for(int j=0;j<catalog.getPagers().get(i).getNrDiapoPages();j++)
			{
				((ImageView)(((DiaporamaPage) catalog.getPagers().get(i).getChildAt(j)).getChildAt(0))).setImageBitmap(null);
				((ImageView)(((DiaporamaPage) catalog.getPagers().get(i).getChildAt(j)).getChildAt(0))).setImageDrawable(null);
			}
			catalog.getPagers().get(i).removeAllViews();
		}
		
		// Removes, from the highest index down, the catalog children and items from
		// getPages().size() up to getPages().size() + getPagers().size() - 1. Removing from the
		// end means no index still to be visited shifts.
		for(int i= catalog.getPages().size()+catalog.getPagers().size()-1; i >= catalog.getPages().size();i--)
		{
			catalog.removeViewAt(i);
			catalog.items.remove(i);
		}
		
		catalog.setPagers(new Vector<>(0));
		
		int current_page_tmp = catalog.getCurrentPage();
		String catalogType = catalog.getCatalogInfo().getCatalogType();
		// Maps the current page index between layouts, with 0 always kept. Portrait on a plain
		// catalog gives n×2−1 (3 → 5). Portrait on "doublePageWithDoublePageStart" gives n×2 (3 →
		// 6). Landscape with an even index halves it (6 → 3). Landscape with an odd index gives
		// n/2+1 on a plain catalog (5 → 3) and n/2 on "doublePageWithDoublePageStart" (5 → 2).
		if(!catalog.getCatalogInfo().getModeDouble())
		{
			if(orientationDevice == Configuration.ORIENTATION_PORTRAIT && current_page_tmp !=0 && !"doublePageWithDoublePageStart".equals(catalogType))
			{
				current_page_tmp = current_page_tmp*2 - 1;
			}
			else if(orientationDevice == Configuration.ORIENTATION_PORTRAIT && current_page_tmp !=0 && "doublePageWithDoublePageStart".equals(catalogType))
			{
				current_page_tmp = current_page_tmp*2;
			}
			else if(orientationDevice == Configuration.ORIENTATION_LANDSCAPE && current_page_tmp !=0 && current_page_tmp%2==0)
			{
				current_page_tmp = current_page_tmp/2;
			}
			else if(orientationDevice == Configuration.ORIENTATION_LANDSCAPE && current_page_tmp !=0 && current_page_tmp%2==1 && !"doublePageWithDoublePageStart".equals(catalogType))
			{
				current_page_tmp =current_page_tmp/2 + 1;
			}
			else if(orientationDevice == Configuration.ORIENTATION_LANDSCAPE && current_page_tmp !=0 && current_page_tmp%2==1 && "doublePageWithDoublePageStart".equals(catalogType))
			{
				current_page_tmp =current_page_tmp/2;
			}
		}

		catalog.setCurrentPage(current_page_tmp);
		// activateCatalog runs after the page index is set, so it rebuilds around the mapped page.
		catalog.activateCatalog();
		
		// The mainframe gets the display size from UiUtils.getDisplaySizes and lays itself out
		// again.
		ScopingManager.getInstance().getObjectById("mainframe").setParentSize(W, H);
		ScopingManager.getInstance().getObjectById("mainframe").resize();
		File folder= new File(catalog.getCatalogInfo().getCatalogPath()+catalog.getCatalogInfo().getCatalogDesc());
		// mkdirs returns false without error when the folder already exists, so the folder is
		// there before pages are checked.
		folder.mkdirs();

		Page currentPage = catalog.getCurrentPageObj();
		if(currentPage!=null)
		{
			((NormalPage)currentPage.getChildAt(0)).setActionString("id:normalPageActions");
			((ZoomPage)currentPage.getChildAt(1)).setActionString("id:zoomPageActions");
		}

		catalog.setIsInZoomMode(false);
		// The catalog's download-all setting is passed only in plain page view. Inside diaporama,
		// summary, search, favorites or A–Z index, "n" is passed.
		if(!catalog.getIsInDiapoMode() && !catalog.getIsInSummary() && !catalog.getIsInSearch() && !catalog.getIsInFavoritesList() && !catalog.getIsInIndexAZ())
		{
			FileManager.verifyCurrentPage(folder.getPath(), catalog.getCurrentPage(), catalog.getCatalogInfo().getDwndAll());
		}
		else
		{
			FileManager.verifyCurrentPage(folder.getPath(), catalog.getCurrentPage(), "n");
		}
	    }
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOGD(TAG, "on destroy catalog fragment");
		// Same manager and handler reset as onDestroyView, but it doesn't cancel download tasks or
		// clear the manager data lists.
		ModulesManager.getInstance().setEnforced(false);
		ModulesManager.getInstance().setInstance(null);
		ScopingManager.getInstance().setEnforced(false);
		ScopingManager.getInstance().setInstance(null);
		SkinManager.getInstance().setEnforced(false);
		SkinManager.getInstance().setInstance(null);
		
		EventHandlerCore.handlers = new ArrayList<>();

	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		LOGD(TAG, "on attach catalog fragment");
		
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		LOGD(TAG, "on detach catalog fragment");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		LOGD(TAG, "on resume catalog fragment");
	}
	
	public void refreshBasketBadge(Context context)
	{
		
	}
	public void refreshFavoritesBadge(Context context)
	{
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		LOGD(TAG, "on pause catalog fragment");
	}
	@Override
	public void onStop()
	{
		super.onStop();
		LOGD(TAG, "on stop catalog fragment");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LOGD(TAG, "on destroy view catalog fragment");

		Catalog catalog;
		// The view mode flags are reset before clearMemory(false). With every flag false,
		// clearMemory either takes its teardown branch or, when getLengthTree() is positive, the
		// goBackFromSummary branch, instead of a diaporama, search or index branch.
		catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
		if(catalog!=null)
		{
			catalog.setIsInDiapoMode(false);
			catalog.setIsInFavoritesList(false);
			catalog.setIsInIndexAZ(false);
			catalog.setIsInSearch(false);
			catalog.setIsInSummary(false);
			catalog.setIsInZoomMode(false);
		}
		// With false, the teardown does not call the activity's onBackPressed.
		clearMemory(false);
		ModulesManager.getInstance().setEnforced(false);
		ModulesManager.getInstance().setInstance(null);
		ScopingManager.getInstance().setEnforced(false);
		ScopingManager.getInstance().setInstance(null);
		SkinManager.getInstance().setEnforced(false);
		SkinManager.getInstance().setInstance(null);
		
		EventHandlerCore.handlers = new ArrayList<>();

	}
	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		LOGD(TAG, "on activity created catalog fragment");
	}
	/**
	 * Builds the Mainframe off the UI thread, then attaches it and finishes setup on the UI
	 * thread. The values passed to the constructor are copied, so later changes to the fragment's
	 * fields don't affect a running load.
	 */
	public class LoadMainframe  extends AsyncTask<Void, Integer, Void> {
		String catalogDesc, catalogPath;
		ProgressBar progressBar;
		int startWithPage, startWithPageHasOffset;
		LoadMainframe( String catalogDesc_, String catalogPath_, ProgressBar progressBar_, int startWithPage_, int startWithPageHasOffset_)
		{
			catalogDesc=catalogDesc_;
			catalogPath=catalogPath_;
			progressBar= progressBar_;
			startWithPage = startWithPage_;
			startWithPageHasOffset = startWithPageHasOffset_;
			
		}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the progress bar shows while the
			// catalog loads.
			progressBar.setVisibility(View.VISIBLE);
	    }

		@Override
		protected Void doInBackground(Void... params) {
			// Both the fragment's mainframe and catalog fields are written here. The catalog is
			// read back from ScopingManager after the Mainframe is built, and stays null if none
			// was registered.
			mainframe = new Mainframe(context, catalogDesc, catalogPath, startWithPage, startWithPageHasOffset);
			catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
			return null;
	   	}


	    @Override
	    protected void onPostExecute( Void result2 ) {
		   // A finishing activity skips all view work, because its layout is being torn down.
		   if (!((Activity) context).isFinishing()) 
			{
			    loadImageAboveIfNecessary();
				LOGD(TAG, "on post execute in LoadMainframe" );
				RelativeLayout rl = ((RelativeLayout) mRootView.findViewById(R.id.catalogLayout));
					
				rl.setFocusable(true);
			    rl.setFocusableInTouchMode(true);
			    
			    try
			    {
					// An exception from addView is printed and ignored, and setup of the catalog
					// continues.
					rl.addView(mainframe);
			    } catch (Exception e)
				{
					e.printStackTrace();
				}
			    
				if(catalog!=null)
				{
				
					// XmlHandler.endParsing runs only when a catalog was built. setCurrentPage is
					// then called with the current page again so it takes effect on the attached
					// views.
					XmlHandler.endParsing(catalog, context);
					catalog.setCurrentPage(catalog.getCurrentPage());
					
					refreshBasketBadge(getActivity());
					refreshFavoritesBadge(getActivity());
				}
				// A missing catalog shows the no_server alert through a Crouton.
				if(catalog==null)
				{
					showAlert(context, R.string.no_server, UiUtils.SHOW_ALERT_WITH_CROUTON );
					
				}
				else {
					boolean showSummaryAtStartUp;
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(catalog.getContext());

					String showSummaryAtStartUpPrefName = "openSummaryAtStart" + catalog.getCatalogInfo().getCatalogDesc();
					// The summary opens at start only when "openSummaryAtStart" + catalog desc is
					// "y". The default "n" leaves the catalog on its page.
					showSummaryAtStartUp = "y".equals(sharedPrefs.getString(showSummaryAtStartUpPrefName, "n"));

					if (showSummaryAtStartUp) {
						HashMap<String, String> paramsObject = new HashMap<String,String>();

						// Each action returned for "goToSummaryExpandable" goes into a fresh queue
						// in order, and nothing runs until startQueue.
						QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
						List<AbstractAction> actionsBefore = ActionManager.getInstance().
								getAction("goToSummaryExpandable",
										null,
										null,
										catalog.getInternalId(),
										"goToSummaryExpandable",
										false,
										paramsObject
								);
						for (AbstractAction action : actionsBefore) {
							mainQue.addItemToQueue(action);
						}
						mainQue.startQueue();
					}
				}
			}
				
				
		
		}
	}
	public void sendStats(String id){
		
	}
	public void sendStatsJustPage(String catalogName, String pageName){
		
	}
	public void loadImageAboveIfNecessary() {
		
	}
	/**
	 * Shows the catalog name with the progress in brackets below 100, for example "Winter (42%)",
	 * and the plain name at 100 or more. If no "catalogTitle" object is registered, nothing
	 * happens.
	 */
	public void updateCatalogTitleAndDwndProgress(int progress, Catalog catalog)
	{
		if((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")!=null)
		{
			if(progress<100)
			{
				((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(catalog.getCatalogInfo().getCatalogName()+" ("+progress+"%)");	
			}
			else
			{
				((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(""+
					catalog.getCatalogInfo().getCatalogName());
			}
		}

	}
	
	/**
	 * Shows the string resource in a Crouton 500 ms after the call, visible for 5 seconds, with
	 * the alert background. Any style other than UiUtils.SHOW_ALERT_WITH_CROUTON does nothing.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlert(final Context context, final int stringID, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			// new Handler() binds to the calling thread's Looper, so these alert methods must be
			// called from a thread that has one, such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_alert).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, stringID, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	/**
	 * Like the resource version, but the text is given directly. A null text falls back to the
	 * no_server string.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlert(final Context context, final String text, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			// The fallback string is looked up at call time, before the delay, while the context
			// is surely usable.
			final String text2 = context.getResources().getString(R.string.no_server);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_alert).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, text==null ? text2 : text, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	
	/**
	 * Same as showAlert with a string resource, but with the confirm background colour.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlertConfirm(final Context context, final int stringID, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_confirm).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, stringID, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	/**
	 * Confirm-coloured version with text. A null text falls back to the no_server string.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlertConfirm(final Context context, final String text, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			final String text2 = context.getResources().getString(R.string.no_server);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_confirm).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, text==null ? text2 : text, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	/**
	 * Same as showAlert with a string resource, but with the info background colour.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlertInfo(final Context context, final int stringID, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_info).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, stringID, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	/**
	 * Info-coloured version with text. A null text falls back to the no_server string.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlertInfo(final Context context, final String text, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			final String text2 = context.getResources().getString(R.string.no_server);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_info).build();
					de.keyboardsurfer.android.widget.crouton.Configuration myconfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(5000).build();
					Crouton.makeText((Activity)context, text==null ? text2 : text, CUSTOM).setConfiguration(myconfig).show();
				} 
			}, 500L);
					  
		}
	}
	
	/**
	 * Shows the alert at once for the given duration and finishes the activity when the Crouton is
	 * removed. Here the display configuration is set through the Style rather than on the Crouton.
	 */
	@SuppressLint("ResourceAsColor")
	public  void showAlertAndFinish(final Context context, final int stringID, final int duration, final String alertStyle)
	{
		if(UiUtils.SHOW_ALERT_WITH_CROUTON.equals(alertStyle))
		{
			LOGD(TAG,"show alert and finish in library");
			LifecycleCallback myCallback = new LifecycleCallback() {

			    @Override
			    public void onDisplayed() {
			    }

			    @Override
			    public void onRemoved() {
			    	((Activity) context).finish();
			    }
			};
			
			de.keyboardsurfer.android.widget.crouton.Configuration myConfig = new de.keyboardsurfer.android.widget.crouton.Configuration.Builder().setDuration(duration).build();
			Style CUSTOM = new Style.Builder().setConfiguration(myConfig).setBackgroundColor(R.color.bkg_crouton_alert).build();
			Crouton toShow = Crouton.makeText((Activity) context, stringID, CUSTOM);
			toShow.setLifecycleCallback(myCallback);
			toShow.show();
			
		}
	}
	
	
	/**
	 * Handles leaving the current view state. It goes back one level (diaporama, search results,
	 * index, summary) through queued actions, or tears the catalog down and optionally leaves the
	 * activity. activityFinished is true from the back key and false from onDestroyView.
	 */
	public void clearMemory(boolean activityFinished)
	{
		// Nothing happens at all while a summary drag or fling animation is running. A back press
		// during the animation is then consumed by the key listener but has no effect.
		if (!DragEndInSummaryAction.animation && !FlingInSummaryAction.animation) {
			if (FileManager.dwn_imageTask != null) {
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			if (DownloadOneFileAction.dwn_imageTask != null) {
				DownloadOneFileAction.dwn_imageTask.cancel(true);
				DownloadOneFileAction.dwn_imageTask = null;
			}
			Catalog catalog = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
			try {
				if (catalog != null) {
					// Only the first matching branch runs, so the order sets priority: diaporama,
					// favorites list, A–Z index, search, then the summary cases.
					if (catalog.getIsInDiapoMode()) {
						QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

						// Leaving the diaporama reuses the parameters stored in
						// DiapoPageAction.paramsObject.
						List<AbstractAction> actionsBefore = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, catalog.getInternalId(), "goBackFromDiapoPage", false, DiapoPageAction.paramsObject);
						for (AbstractAction action : actionsBefore) {
							mainQue.addItemToQueue(action);
						}
						mainQue.startQueue();
					} else if (catalog.getIsInFavoritesList()) {
						// nothing to do in the favorites list
					} else if (catalog.getIsInIndexAZ()) {
						// A visible index panel is just closed and the A–Z mode ended. With
						// download-all on ("y"), the current page is checked again because the
						// page view is back.
						if (mRootView.findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
							catalog.setIsInIndexAZ(false);
							mRootView.findViewById(R.id.fl_index).setVisibility(View.GONE);

							if ("y".equals(catalog.getCatalogInfo().getDwndAll())) {
								File folder = new File(catalog.getCatalogInfo().getCatalogPath() + catalog.getCatalogInfo().getCatalogDesc());
								folder.mkdirs();
								FileManager.verifyCurrentPage(folder.getPath(), catalog.getCurrentPage(), catalog.getCatalogInfo().getDwndAll());
							}
						} else {
							// With the index panel hidden, search results are showing over the
							// index. Their row images are released, the rows, searchScroll and
							// searchView are removed, and the index panel is shown again.
							SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
							for (SummaryRow sRow : searchScroll.getSearchRows()) {
								// unload images
								if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
									((ImageView) (sRow.getChildAt(2))).setImageBitmap(null);
									((ImageView) (sRow.getChildAt(2))).setImageDrawable(null);
								} else {
									((ImageView) (sRow.getChildAt(1))).setImageBitmap(null);
									((ImageView) (sRow.getChildAt(1))).setImageDrawable(null);
								}
								sRow.removeAllViews();
								searchScroll.items.remove(sRow);
							}
							searchScroll.setSearchRows(new Vector<SummaryRow>(0));
							searchScroll.removeAllViews();
							catalog.removeView(searchScroll);
							catalog.items.remove(searchScroll);
							// searchScroll is also unregistered from ScopingManager. A new search
							// then has to build and register a new one.
							ScopingManager.getInstance().removeObject(searchScroll.getInternalId());
							SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
							catalog.removeView(searchView);
							catalog.items.remove(searchView);

							mRootView.findViewById(R.id.fl_index).setVisibility(View.VISIBLE);
						}
					} else if (catalog.getIsInSearch()) {
						SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
						// With results over suggestions (index hidden, searchScroll present and
						// suggestions on), back clears the results and shows the suggestion panel
						// again instead of leaving search.
						if (mRootView.findViewById(R.id.fl_index).getVisibility() != View.VISIBLE && searchScroll != null && catalog.getCatalogInfo().getShowSuggestionsInSearch()) {

							for (SummaryRow sRow : searchScroll.getSearchRows()) {
								// unload images
								if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
									((ImageView) (sRow.getChildAt(2))).setImageBitmap(null);
									((ImageView) (sRow.getChildAt(2))).setImageDrawable(null);
								} else {
									((ImageView) (sRow.getChildAt(1))).setImageBitmap(null);
									((ImageView) (sRow.getChildAt(1))).setImageDrawable(null);
								}

								sRow.removeAllViews();
								searchScroll.items.remove(sRow);
							}
							searchScroll.setSearchRows(new Vector<SummaryRow>(0));

							searchScroll.removeAllViews();


							Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
							// Text-change dispatch is off while the last search is put back, so
							// restoring the field doesn't start a new search. It is switched back
							// on right after.
							searchField.setDispatchTextChanged(false);
							searchField.getEditText().setText(searchField.getLastSearch());
							searchField.setDispatchTextChanged(true);

							mRootView.findViewById(R.id.fl_index).setVisibility(View.VISIBLE);
						} else {
							// Otherwise search is left completely: queues are ended, the current
							// page is applied again and the "goBackFromSearch" actions run with
							// SearchAction's stored parameters.
							mRootView.findViewById(R.id.fl_index).setVisibility(View.GONE);
							if (FileManager.mainQue != null) {
								LOGD(TAG, "end queue in search");
								FileManager.mainQue.endQueue();
							}
							if (queueDwndAll != null ) {
								LOGD(TAG, "end queue in search");
								queueDwndAll.endQueue();
							}
							catalog.setCurrentPage(catalog.getCurrentPage());

							QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

							List<AbstractAction> actionsBefore = ActionManager.getInstance().getAction("goBackFromSearch", null, null, catalog.getInternalId(), "goBackFromSearch", false, SearchAction.paramsObject);
							for (AbstractAction action : actionsBefore) {
								mainQue.addItemToQueue(action);
							}
							
							mainQue.startQueue();
						}
					} else if (catalog.getLengthTree() <= 0 && (!catalog.getIsInSummary() || mRootView.findViewById(R.id.fl_index).getVisibility() != View.VISIBLE)) {
						// In summary mode the "goToSummary" actions are queued instead of any
						// teardown.
						if (catalog.getIsInSummary()) {
							QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
							List<AbstractAction> actionsBefore = ActionManager.getInstance().getAction("goToSummary",
									null,
									null,
									catalog.getInternalId(),
									"goToSummary",
									false,
									DiapoPageAction.paramsObject);
							for(AbstractAction action: actionsBefore)
							{
								mainQue.addItemToQueue(action);
							}
							mainQue.startQueue();
						} else {
							// Otherwise the catalog is torn down: summary image tasks are
							// cancelled first so none writes into views being removed.
							if (GoToSummaryAction.dwn_imageTask != null) {
								GoToSummaryAction.dwn_imageTask.cancel(true);
								GoToSummaryAction.dwn_imageTask = null;
							}
							
							if (SummaryScroll.dwn_imageTask != null) {
								SummaryScroll.dwn_imageTask.cancel(true);
								SummaryScroll.dwn_imageTask = null;
							}
							if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
								if (catalog.getCatalogInfo().getPage0() != null) {

									((ImageView) (((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0))).setImageBitmap(null);
									((ImageView) (((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0))).setImageDrawable(null);
									((Page0) ScopingManager.getInstance().getObjectById("page0")).removeAllViews();
									mainframe.removeView(ScopingManager.getInstance().getObjectById("page0"));
								}
							}
							// Same page and pager release as in onConfigurationChanged: images are
							// cleared before the views and items are removed, and pager children
							// are removed from the highest index down.
							for (Page page : catalog.getPages()) {
								((ImageView) (((NormalPage) page.getChildAt(0)).getChildAt(0))).setImageBitmap(null);
								((ImageView) (((NormalPage) page.getChildAt(0)).getChildAt(0))).setImageDrawable(null);
								((NormalPage) page.getChildAt(0)).removeAllViews();
								((ImageView) (((ZoomPage) page.getChildAt(1)).getChildAt(0))).setImageBitmap(null);
								((ImageView) (((ZoomPage) page.getChildAt(1)).getChildAt(0))).setImageDrawable(null);
								((ZoomPage) page.getChildAt(1)).removeAllViews();
								((ImageView) (((DiaporamaPage) page.getChildAt(2)).getChildAt(0))).setImageBitmap(null);
								((ImageView) (((DiaporamaPage) page.getChildAt(2)).getChildAt(0))).setImageDrawable(null);
								((DiaporamaPage) page.getChildAt(2)).removeAllViews();
								page.removeAllViews();
								catalog.items.remove(page);
								catalog.removeView(page);
							}
							catalog.setPages(new Vector<Page>(0));

							for (int i = 0; i < catalog.getPagers().size(); i++) {
								for (int j = 0; j < catalog.getPagers().get(i).getNrDiapoPages(); j++) {
									((ImageView) (((DiaporamaPage) catalog.getPagers().get(i).getChildAt(j)).getChildAt(0))).setImageBitmap(null);
									((ImageView) (((DiaporamaPage) catalog.getPagers().get(i).getChildAt(j)).getChildAt(0))).setImageDrawable(null);
								}
								catalog.getPagers().get(i).removeAllViews();
							}
							for (int i = catalog.getPages().size() + catalog.getPagers().size() - 1; i >= catalog.getPages().size(); i--) {
								catalog.removeViewAt(i);
								catalog.items.remove(i);
							}
							catalog.setPagers(new Vector<>(0));
							SummaryScroll s = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");
							if (s != null) {
								for (SummaryRow sRow : s.getSummaryRows()) {
									// Only rows with more than one child have an image at index 2
									// to release.
									if (sRow.getChildCount() > 1) {
										// unload row images
										((ImageView) (sRow.getChildAt(2))).setImageBitmap(null);
										((ImageView) (sRow.getChildAt(2))).setImageDrawable(null);
									}
									sRow.removeAllViews();
									s.items.remove(sRow);
								}
								s.setSummaryRows(new Vector<SummaryRow>(0));
								s.removeAllViews();
								// searchView is removed from the catalog only when a summaryScroll
								// exists.
								SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
								catalog.removeView(searchView);
								catalog.items.remove(searchView);
							}
							SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
							if (searchScroll != null) {
								for (SummaryRow sRow : searchScroll.getSearchRows()) {
									if (catalog.getCatalogInfo().isShowTextInSearchResults()) {
										((ImageView) (sRow.getChildAt(2))).setImageBitmap(null);
										((ImageView) (sRow.getChildAt(2))).setImageDrawable(null);
									} else {
										((ImageView) (sRow.getChildAt(1))).setImageBitmap(null);
										((ImageView) (sRow.getChildAt(1))).setImageDrawable(null);
									}
									sRow.removeAllViews();
									searchScroll.items.remove(sRow);
								}
								searchScroll.setSearchRows(new Vector<SummaryRow>(0));
								searchScroll.removeAllViews();
							}

							// The activity's onBackPressed runs only for a back key press on a
							// catalog that was not opened from another catalog.
							if (!fromAnotherCatalog && activityFinished) {
								((Activity) context).onBackPressed();
							}
						}
					} else if (catalog.getIsInSummary() && mRootView.findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
						if (mRootView.findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
							mRootView.findViewById(R.id.fl_index).setVisibility(View.GONE);
							QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
							List<AbstractAction> actionsBefore = ActionManager.getInstance().getAction("goToSummary",
									null,
									null,
									catalog.getInternalId(),
									"goToSummary",
									false,
									DiapoPageAction.paramsObject);
							for (AbstractAction action : actionsBefore) {
								mainQue.addItemToQueue(action);
							}
							mainQue.startQueue();
						}
					} else {
						// Remaining case: leaving the summary. Its pending image task is
						// cancelled, and "goBackFromSummary" runs with summaryScroll as source and
						// "backPressed" set to "true".
						if (GoBackFromSummaryAction.dwn_imageTask != null) {
							GoBackFromSummaryAction.dwn_imageTask.cancel(true);
							GoBackFromSummaryAction.dwn_imageTask = null;
						}

						SummaryScroll s = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");
						Map<String, String> paramsObject = new HashMap<String, String>();
						paramsObject.put("backPressed", "true");
						QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

						List<AbstractAction> actionsBefore = ActionManager.getInstance().getAction("goBackFromSummary", null, s, catalog.getInternalId(), "goBackFromSummary", false, paramsObject);
						for (AbstractAction action : actionsBefore) {
							mainQue.addItemToQueue(action);
						}
						mainQue.startQueue();
					}

				} else if (activityFinished) {
					((Activity) context).onBackPressed();
				}
		    }catch(Exception e)
		    {}

		}
	}
}
