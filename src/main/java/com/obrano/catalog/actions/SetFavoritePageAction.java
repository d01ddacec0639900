/*
 * Toggles whether the catalog's current page or landscape spread is a favorite, or, when a
 * "change_page" parameter is present, only syncs the favorite_on/favorite_off indicators with the
 * saved state. startAction loads the favorites list of absolute page positions from the private
 * file favoritesItem.ser. It then works out the view count to decide whether the current view is a
 * two-page spread and maps that view to one or two positions. Next it updates the list and the two
 * indicator views looked up through ScopingManager, and on a toggle writes the list back. The
 * fields hold the state these steps share during one run.
 */
package com.obrano.catalog.actions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SetFavoritePageAction extends AbstractAction {

	private static final String TAG = "SetFavoritePageAction";

	/**
	 * Passes all arguments unchanged to AbstractAction; the action does its work only in
	 * startAction.
	 */
	@SuppressWarnings("unchecked")
	public SetFavoritePageAction(AbstractContainer caller,
			AbstractContainer initiator, Object targetObjId, Boolean status, Map<String, String> paramsObject) {
		super(caller,initiator,targetObjId,status,paramsObject);
		LogUtils.LOGD(TAG,"set favorite page action constructor");
	}
	
	/**
	 * Catalog being acted on, set at the start of each startAction run and read by every later
	 * step.
	 */
	Catalog target;
	/**
	 * Page offset from the catalog info, added to view indices to get the positions stored as
	 * favorites.
	 */
	int firstPage;
	List<Integer> favoritesList;
	int current_page;

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG,"true");
		target = (Catalog) getTargetObject();				
		firstPage = target.getCatalogInfo().getFirstPage();
		String filename = "favoritesItem.ser";
		// Empty default: if the file does not exist or cannot be deserialized, the caught
		// exception leaves this empty list in place, meaning no favorites yet.
		favoritesList = new Vector<Integer>(0);

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = target.getContext().openFileInput(filename);
			ois = new ObjectInputStream(fis);
			favoritesList = (List<Integer>) ois.readObject();
			ois.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} finally {
			// Closing fis in finally also covers the paths where building the object stream or
			// reading fails.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Number of views the catalog pages through; with no page objects it is derived from the
		// page count, e.g. 10 pages gives 10 in portrait, 5 spreads for an even
		// doublePageWithDoublePageStart catalog, and 10/2+1 = 6 otherwise.
		int pagesSize = 0;
		if (target.getPages().size() == 0) {
			if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				pagesSize = target.getCatalogInfo().getPagesNr();
			} else if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
					&& (target.getCatalogInfo().getPagesNr() % 2 == 0))
				pagesSize = target.getCatalogInfo().getPagesNr() / 2;
			else {
				pagesSize = target.getCatalogInfo().getPagesNr() / 2 + 1;
			}
		} else {
			pagesSize = target.getPages().size();
		}
		// A landscape view is a spread when it is neither first nor last; with
		// doublePageWithDoublePageStart the first view is also a spread, and so is the last one
		// when the page count is even.
		if ((target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				&& (target.getCurrentPage() > 0 && target.getCurrentPage() < pagesSize - 1)
				|| ((target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
						&& target.getCurrentPage() == 0 && "doublePageWithDoublePageStart"
						.equals(target.getCatalogInfo().getCatalogType())) // start
				|| ((target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
						&& target.getCurrentPage() == pagesSize - 1 && "doublePageWithDoublePageStart"
						.equals(target.getCatalogInfo().getCatalogType()) && (target.getCatalogInfo()
						.getPagesNr() % 2 == 0)))// end page on double start
			{
			// Maps a spread index to its left page: view 3 with firstPage 0 gives pages 5 and 6; a
			// double-page start shifts by one, giving 6 and 7, and view 0 then gives 0 and 1.
			int leftPagePos = target.getCurrentPage() * 2 - 1
					+ firstPage;
			if ("doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType()))
				leftPagePos = target.getCurrentPage() * 2 - 1 + firstPage
						+ 1;

			int rightPagePos = leftPagePos + 1;
			// Either page of the spread being a favorite counts as the whole spread being one, so
			// a toggle removes both pages or adds both.
			if (favoritesList.contains(leftPagePos)
					|| favoritesList.contains(rightPagePos)) {
				// Without "change_page" this is a user toggle that updates the list and flips the
				// indicators; with it, only the indicator matching the saved state is shown.
				if (paramsObject.get("change_page") == null) {
					// The Integer cast selects remove(Object); a bare int would remove by index
					// instead.
					favoritesList.remove((Integer) leftPagePos);
					favoritesList.remove((Integer) rightPagePos);
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.GONE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.VISIBLE);
				} else {
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.VISIBLE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.GONE);
				}
			} else {
				if (favoritesList == null)
					favoritesList = new Vector<Integer>(0);
				if (paramsObject.get("change_page") == null) {
					favoritesList.add(leftPagePos);
					favoritesList.add(rightPagePos);
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.VISIBLE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.GONE);
				} else {
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.GONE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Single-page view: portrait, or a landscape first or last view shown alone.
			int pagePos = target.getCurrentPage() + firstPage;
			// A lone last landscape page of a normal catalog: with pagesSize 6 and view 5 the
			// position is 5*2-1 = 9 when firstPage is 0.
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& target.getCurrentPage() == pagesSize - 1) {
				pagePos = target.getCurrentPage() * 2 - 1 + firstPage;
			}
			// For a double-page-start catalog this replaces the value above; e.g. 9 pages gives
			// pagesSize 5, and last view 4 maps to 4*2-1+1 = 8.
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& "doublePageWithDoublePageStart".equals(target.getCatalogInfo()
							.getCatalogType()))
				pagePos = target.getCurrentPage() * 2 - 1 + firstPage + 1;

			if (favoritesList.contains(pagePos)) {
				if (paramsObject.get("change_page") == null) {
					favoritesList.remove((Integer) pagePos); // removing
																// Integer object
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.GONE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.VISIBLE);
				} else {
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.VISIBLE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.GONE);
				}
			} else {
				if (favoritesList == null)
					favoritesList = new Vector<Integer>(0);
				if (paramsObject.get("change_page") == null) {
					favoritesList.add(pagePos);
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.VISIBLE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.GONE);
				} else {
					ScopingManager.getInstance().getObjectById("favorite_on")
							.setVisibility(View.GONE);
					ScopingManager.getInstance().getObjectById("favorite_off")
							.setVisibility(View.VISIBLE);
				}
			}
		}

		// Only a toggle changes the list, so only then is it written back, replacing the file's
		// previous contents.
		if (paramsObject.get("change_page") == null) {
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				fos = target.getContext().openFileOutput(filename,
						Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(favoritesList);
				oos.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Logs each favorite as a display page number: stored position 5 with offset 2 becomes
			// 5+1-2 = 4.
			for (int i = 0, favoritesListSize = favoritesList.size(); i < favoritesListSize; i++) {
				Integer favoritePage = favoritesList.get(i);
				int actual_page = favoritePage + 1
						- target.getCatalogInfo().getOffset();
				LogUtils.LOGD(TAG,"favorite page "+actual_page);
			}

			if (favoritesList.size() == 0) {
				LogUtils.LOGD(TAG,"no favorites");
			}
		}

		// Completes the action right after the synchronous work above.
		endAndClearAction();
	}

	@Override
	protected void endAction() {
	}

}
