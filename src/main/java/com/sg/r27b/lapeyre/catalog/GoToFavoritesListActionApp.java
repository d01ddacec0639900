/*
 * Reads the saved page list, turns each page into a label and shows the labels in a dialog; a pick
 * queues the goToPage actions for that page.
 */
package com.sg.r27b.lapeyre.catalog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.actions.AbstractAction;
import com.obrano.catalog.actions.ActionManager;
import com.obrano.catalog.actions.GoToFavoritesListAction;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.sg.r27b.lapeyre.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's favourites list: ActionManager.checkForExternalClass builds it in place of the
 * engine's GoToFavoritesListAction. Its openFavoritesActivity lists the pages that
 * SetFavoritePageAction saved in favoritesItem.ser; picking one leaves the favourites mode and
 * goes to that page, as the 3D diaporama's goToPage does. Closing the list leaves the mode too.
 */
public class GoToFavoritesListActionApp extends GoToFavoritesListAction {

	public GoToFavoritesListActionApp(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	@Override
	public void openFavoritesActivity(int offset, String ktaDesc_no_spaces) {
		// Final so that the click listener can read it. It stays empty when the file is missing or
		// unreadable, or holds something other than a list.
		final List<Integer> pages = new ArrayList<Integer>();
		FileInputStream fis = null;
		try {
			fis = target.getContext().openFileInput("favoritesItem.ser");
			ObjectInputStream in = new ObjectInputStream(fis);
			// The cast is unchecked; any read or cast failure lands in the catch, which leaves the
			// list empty.
			pages.addAll((List<Integer>) in.readObject());
			in.close();
		} catch (Exception e) {
			// No favourites saved yet.
		} finally {
			// Closes the file stream even when reading fails before in.close() is reached.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String[] labels = new String[pages.size()];
		for (int i = 0; i < labels.length; i++) {
			// The label shifts the stored index by the offset: stored 4 with offset 2 reads as
			// page number 3.
			labels[i] = target.getContext().getString(R.string.page_number) + (pages.get(i) + 1 - offset);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(target.getContext()).setTitle(R.string.favorites_title);
		// With no pages, the list has no rows and the empty-favourites message is shown instead.
		if (labels.length == 0) {
			builder.setMessage(R.string.favorites_empty);
		}
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.setIsInFavoritesList(false);
				Map<String, String> params = new HashMap<String, String>();
				// The position sent is the stored index as is, without the label's offset.
				params.put("new_position", "" + pages.get(which));
				QueueHandler queue = QueueHandler.addQueue(null, false, null, null, false);
				// Every action returned for "goToPage" is queued, and the queue starts only after
				// all of them are added.
				for (AbstractAction action : ActionManager.getInstance().getAction("goToPage", null, null, target.getInternalId(), "goToPage", false, params)) {
					queue.addItemToQueue(action);
				}
				queue.startQueue();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Picking an item also dismisses the dialog, so the mode is cleared on both paths.
				target.setIsInFavoritesList(false);
			}
		}).show();
	}
}
