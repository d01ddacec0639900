/*
 * Container with no state of its own beyond its superclass; getType identifies it by the tag ITEM.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

public class Item extends AbstractContainer{

	public Item(Context context) {
		super(context);
	}

    @Override
    public String getType() {
        return "ITEM";
    }

}
