package com.obrano.catalog.managers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.catalog.prices.DefaultPricesDB;
import com.obrano.catalog.prices.PriceObject;
import com.obrano.catalog.prices.PricesHandler;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

/**
 * This class deals with file loading and manipulations(e.g. bitmap creation).
 */
public class FileManager extends AbstractAction {

	/** The target catalog. */
	static Catalog target;
	
	/** The first page number. */
	static int firstPage;
	
	/**
	 * The folder path.
	 */
	static String folderPath;

	/** The memory class (in MB). */
	static int memory_class;
	
	/** The Android API level. */
	static int api_level;

	/** The last prices file used. */
	static File f;

	/** The last diaporama image file used. */
	static File fDiapo;
	
	/**
	 * Loads current main bitmap from the images folder.
	 * 
	 * @param pageNr
	 *            the page number for which the bitmap is loaded
	 */
	public static void setBitmap(int pageNr) {
		int pagesize = target.getPages().size();

		try {
			// With an empty page list nothing is loaded.
			if (pagesize != 0) {
				String formatedi = String.format(Locale.US, "%04d", pageNr + 1);

				// If landscape mode and last image of a catalog, do not take
				// the next one.
				if (target.getOrientation() == 2 && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
					// This is the last page in landscape mode. One view shows two images, so the
					// image number is firstPage + 2 * offset. With firstPage 0 and pageNr 5 this
					// gives "0010" instead of "0006".
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));
				}

				// This catalog type starts with a double page, which moves every image number by
				// one. The example above becomes "0011".
				if (target.getOrientation() == 2 && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

				}

				File f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());

				// If page not loaded, load it.
				if (target.getPages().size() > pageNr - firstPage && ((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable() == null) {
					
					List<PriceObject> currentPrices = null;

					//check if we have price info to display
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						currentPrices = loadPrices(formatedi, target.getContext(), target);
					}
					
					if(currentPrices != null) {
						int pagesrcWidth = calculatePageSrcWidth();
						int pagesrcHeight = calculatePageSrcHeight();

						Page currentPageObj = target.getCurrentPageObj();
						// If there is no current page object, nothing is set and the drawable
						// stays null, so the page is tried again later.
						if(currentPageObj != null) {
							((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUriAndDrawPrices(f, api_level, memory_class,
									currentPrices,
									currentPageObj,
									pagesrcHeight, pagesrcWidth
									, target.getCatalogInfo().getPriceSymbol()));
						}
					}
					else {
						((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUri(f, api_level, memory_class));
						((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
					}
					CatalogFragment.bitmap = null;
					// Check if we download mapsAndHotspots.
					if("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
						DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
						// executeOnExecutor exists only from API 11. On later levels, plain
						// execute runs tasks one at a time, so the thread pool lets downloads for
						// several pages run together.
						if(Build.VERSION.SDK_INT <= 10) {
							dwnHotspotsAndMaps.execute(pageNr);
						} else {
							dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNr);
						}
					}
				}
			}

		} catch (IOException e) {
			// Read errors are only printed, and the page is left without an image.
			e.printStackTrace();
		}
	}

	/**
	 * Load main bitmap for the main page.
	 */
	public static void setPage0() {
		LogUtils.LOGD("FileManager", "set page0");

		try {
			Catalog c = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
			// page0 visibility changes only outside diaporama, summary, search, favorites and A-Z
			// index. In those modes it is left as it is.
			if(!c.getIsInDiapoMode() && !c.getIsInSummary() && !c.getIsInSearch() && !c.getIsInFavoritesList() && !c.getIsInIndexAZ()) {
				if (target.getCurrentPage() == 0) {
					ScopingManager.getInstance().getObjectById("page0").setVisibility(View.VISIBLE);
				} else {
					ScopingManager.getInstance().getObjectById("page0").setVisibility(View.GONE);
				}
			}

			ImageView i = (ImageView)ScopingManager.getInstance().getObjectById("page0").getChildAt(0);
			File f = new File(folderPath, target.getCatalogInfo().getPage0Name());

			// The cover image is decoded only once, while the view is still empty.
			if (i.getDrawable() == null) {
				i.setImageBitmap(CatalogFragment.loadFromUri(f, api_level, memory_class));
				CatalogFragment.bitmap = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load diaporama bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setBitmapDiapo(final int pageNr) {
		if (target.getPages().size() != 0) {
			try {
				String formatedi = String.format(Locale.US, "%04d", pageNr + 1);

				// If landscape mode and last image of a catalog, do not take the next one.
				if (target.getOrientation() == 2 && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));
				}

				if (target.getOrientation() == 2 && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0 && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
				}

				// fDiapo keeps the last diaporama file used. It is set even when the page is
				// already loaded.
				fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());

				// If page not loaded, load it.
				if (pageNr - firstPage < target.getPages().size() && ((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).getDrawable() == null) {
					((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogFragment.loadFromUri(fDiapo, api_level, memory_class));

				}
				// This is cleared after every call, including calls where nothing was loaded.
				CatalogFragment.bitmap = null;
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Load combo bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setComboBitmap(int pageNr) {
		int pagesize = target.getPages().size();

		try {

			if (pagesize != 0) {
				// If page not loaded, load it.
				if (target.getPages().size() > pageNr - firstPage && ((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable() == null) {
					// The left image of the pair is firstPage + 2 * offset, and the right image is
					// the next one. With firstPage 0 and pageNr 3, the images are 0006 and 0007,
					// or 0007 and 0008 for doublePageWithDoublePageStart.
					String formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
					}
					
					List<PriceObject> currentPrices = null;
					// This counts the left page's prices. The right page's prices are appended
					// after them, so this count marks where the right page's prices begin in the
					// combined list.
					int pricesLeftNo = 0;
					//check if we have price info to display
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						currentPrices = loadPrices(formatedi, target.getContext(), target);
						if(currentPrices != null) {
							pricesLeftNo = currentPrices.size();
						}
					}
					
					File fleft = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());

					Bitmap bleft = CatalogFragment.loadFromUri(fleft, api_level, memory_class);

					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1 + 1);

					// Prices of the right page follow those of the left page.
					if("true".equals(target.getCatalogInfo().getShowPrices())) {
						List<PriceObject> currentPricesRight = loadPrices(formatedi, target.getContext(), target);
						if(currentPricesRight != null) {
							if(currentPrices != null) {
								// Append, don't prepend: pricesLeftNo depends on the left prices
								// coming first.
								currentPrices.addAll(currentPricesRight);
							} else {
								currentPrices = currentPricesRight;
							}
						}
					}
					
					File fright = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
					Bitmap bright = CatalogFragment.loadFromUri(fright, api_level, memory_class);
					
					if(currentPrices != null) {
						int pagesrcWidth = calculatePageSrcWidth();
						int pagesrcHeight = calculatePageSrcHeight();
						Page currentPageObj = target.getCurrentPageObj();
						if(currentPageObj != null) {
							((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0))
									.setImageBitmap(CatalogFragment.combineImagesAndDrawPrices(bleft, bright,
											api_level, memory_class,
											currentPrices, pricesLeftNo,
											currentPageObj, pagesrcHeight, pagesrcWidth, target.getCatalogInfo().getPriceSymbol()));
						}
					}
					else {
						((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogFragment.combineImages(bleft, bright, api_level, memory_class));
						((ImageView) ((ZoomPage) target.getPages().get(pageNr - firstPage).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) target.getPages().get(pageNr - firstPage).getChildAt(0)).getChildAt(0)).getDrawable());
					}

					CatalogFragment.bitmap = null;
					CatalogFragment.combo = null;
					// Check if we download mapsAndHotspots.
					if("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
						DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
						if(Build.VERSION.SDK_INT <= 10) {
							dwnHotspotsAndMaps.execute(pageNr);
						} else {
							dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageNr);
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads prix.xml information for given page number.
	 *
	 * @param formatedi the number of page to load prices for
	 * @param context the current context
	 * @param catalog the used Catalog object
	 * @return the parsed prices, or null if none could be read
	 */
	static List<PriceObject> loadPrices(String formatedi, Context context, Catalog catalog) {
		// The file name is the four-digit page number plus "prix.xml", for example "0007prix.xml".
		// The last one used stays in the static field f.
		f = new File(folderPath, formatedi + "prix.xml");

		InputStream in = null;
		try {
			in = f.toURL().openStream();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The database name uses the catalog description with every character removed except
		// letters and decimal digits, so "Spring Sale 2!" becomes "SpringSale2".
		DefaultPricesDB defaultDB = new DefaultPricesDB(context, catalog.getCatalogInfo().getCatalogPath()+catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", "")+"default");
		defaultDB.open();
		
		List<PriceObject> xmlPrices = null;
		//if the input stream is null, the file could not be opened
		if(in != null)
			xmlPrices = PricesHandler.parse(in, target.getContext()); 
		
		
		//Parse default prices for current page
		if(xmlPrices != null) {
			//If parsing prices didn't fail
			//Get default prices for each price parsed
			for(int i=0, n=xmlPrices.size(); i<n; i++) {
				// A stored default price replaces the XML price. Column 3 is used for average
				// prices and column 2 for the others. With no matching row, the XML value is kept.
				Cursor cursor = defaultDB.getOneDefaultPrice(xmlPrices.get(i).getId());

				//Found a default price
				//Need to set it
				if (cursor != null && cursor.moveToFirst()) {
					LogUtils.LOGD("FileManager", "xml price for page " + formatedi + " price id " + xmlPrices.get(i).getId() + " price " + cursor.getString(2));
					if(xmlPrices.get(i).getIsAverage()) {
						xmlPrices.get(i).setPrice(cursor.getString(3));
					}
					else {
						xmlPrices.get(i).setPrice(cursor.getString(2));
					}
				}
				else {
					LogUtils.LOGD("FileManager", "cursor null");
				}
				// The cursor is closed whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		else {
			LogUtils.LOGD("FileManager", "xml price for page " + formatedi + " price empty");
		}

		defaultDB.close();
		return xmlPrices;
	}
	
	
	/**
	 * Load combo diaporama bitmap for the current page.
	 * 
	 * @param pageNr
	 *            the current page number
	 */
	public static void setComboBitmapDiapo(final int pageNr) {
		if (target.getPages().size() != 0) {
			try {
				// If page not loaded, load it.
				if (pageNr - firstPage < target.getPages().size() && ((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).getDrawable() == null) {
					String formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2));

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())) {
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);
					}

					File fleft = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());

					Bitmap bleft = CatalogFragment.loadFromUri(fleft, api_level, memory_class);

					formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1);

					if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
						formatedi = String.format(Locale.US, "%04d", firstPage + ((pageNr - firstPage) * 2) + 1 + 1);

					File fright = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
					Bitmap bright = CatalogFragment.loadFromUri(fright, api_level, memory_class);
					((ImageView) ((DiaporamaPage) target.getPages().get(pageNr - firstPage).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogFragment.combineImages(bleft, bright, api_level, memory_class));

				}
				CatalogFragment.bitmap = null;
				CatalogFragment.combo = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Calculates page rapport.
	 * 
	 * @param currentPage
	 *            the page whose image is measured
	 * @param pagesrcHeight
	 *            the source page height
	 * @param calculateRect
	 *            true to compute the drawn image area, false to use the bitmap size
	 * @param bitmap
	 *            the bitmap used when calculateRect is false
	 * @return the float[5]: left, top, width, height, ratio
	 */
	public static float[] calculatePageRapport(Page currentPage, int pagesrcHeight, boolean calculateRect, Bitmap bitmap) {
		// When calculateRect is false, x and y stay 0 and only the bitmap size is used.
		float x = 0, y = 0;
		// If currentPage or its first child is null, the rect stays empty, so width, height and
		// rap all come out as 0.
		RectF rect = new RectF(0, 0, 0, 0);
		int layoutHeight = (int) target.getObjectHeight();
		int layoutWidth = (int) target.getObjectWidth();
		float pageWidth, pageHeight;
		
		//We are not in diapo mode
		if(!target.getIsInDiapoMode()) {
			LogUtils.LOGD("FileManager", "calculate rapport is in diapo "+target.getIsInDiapoMode());
			if (calculateRect) {
				if(currentPage != null) {
					if(currentPage.getChildAt(0) != null) {
						rect = getBitmapRect(((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)));
					}
				}
				pageWidth = rect.width();
				pageHeight = rect.height();
				x = rect.left;
				y = rect.top;
			} else {
				pageWidth = bitmap.getWidth();
				pageHeight = bitmap.getHeight();
			}
		} else {
			LogUtils.LOGD("FileManager", "calculate rapport is in diapo "+target.getIsInDiapoMode());
			if (calculateRect) {

				int imageViewWidth = 0;
				int imageViewHeight = 0;

				// The diaporama view height is the layout height minus the top and bottom margins,
				// and its width keeps the layout aspect. With a layout of 1000x800 and marginTop
				// 50, iheight is 700 and iwidth is 875. Integer division truncates.
				int iheight = (int)layoutHeight - 2 * target.getCatalogInfo().getMarginTop();
				int iwidth = iheight * layoutWidth / layoutHeight;
				if (iwidth > layoutWidth) {
					iwidth = layoutWidth - 2 * target.getCatalogInfo().getMarginLeft();
					iheight = iwidth * layoutHeight / layoutWidth;
				}
				imageViewWidth = iwidth;
				imageViewHeight = iheight;

				x = 0;
				y = 0;

				// jpgSize holds "width|height", for example "800|1200". The pipe is escaped
				// because split takes a regular expression.
				float imageWidth = Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[0]);
				float imageHeight = Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[1]);
				float realReportBitmap = imageWidth / imageHeight;

				// Landscape shows two pages side by side, so the aspect ratio doubles: 800/1200 =
				// 0.667 becomes 1.333.
				if (target.getOrientation() == 2)
					realReportBitmap = realReportBitmap * 2;

				// The casts keep this division from being integer division.
				float imageViewReport = (float) imageViewWidth / (float) imageViewHeight;

				// The image is fitted inside the view. If it is wider than the view, it fills the
				// width and is centred vertically. With a view of 875x700 (1.25) and an image
				// ratio of 1.333, the height is 1.25/1.333*700 = 656.25 and y is 21.875.
				if (realReportBitmap > imageViewReport) {
					imageWidth = imageViewWidth;
					imageHeight = imageViewReport / realReportBitmap * imageViewHeight;
					x = 0;
					y = ((float) (imageViewHeight - imageHeight)) / 2;
				} else {
					imageHeight = imageViewHeight;
					imageWidth = realReportBitmap / imageViewReport * imageViewWidth;
					x = ((float) (imageViewWidth - imageWidth)) / 2;
					y = 0;
				}

				pageWidth = imageWidth;
				pageHeight = imageHeight;

			} else {
				pageWidth = bitmap.getWidth();
				pageHeight = bitmap.getHeight();
			}
		}

		// This is the scale from source to screen, for example 656.25/1200 = 0.547. Float division
		// by a zero pagesrcHeight gives Infinity or NaN and does not throw.
		float rap = (float) pageHeight / (float) pagesrcHeight;

		float[] tab = { x, y, pageWidth, pageHeight, rap };

		return tab;

	}

}
