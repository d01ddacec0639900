package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

/**
 * The background panel registered as "searchView" behind the summary and search lists. It is
 * not the list itself: SearchScroll holds the search rows and sits on top of it.
 */
public class SearchView extends AbstractContainer {

	public SearchView(Context context) {
		super(context);
	}

	@Override
	public String getType() {
		return "SEARCHVIEW";
	}

}
