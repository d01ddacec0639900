/*
 * Container for a regular catalog page, tagged NORMALPAGE, which keeps its own reference to the
 * Context it was given as well as passing it to the superclass.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

public class NormalPage extends AbstractContainer{
    
    Context context;
    
    @Override
    public String getType() {
        return "NORMALPAGE";
    }
    
    public NormalPage(Context c) {
        super(c);
        context = c;
    }

}
