/*
 * Container that holds three counts for a diaporama: the number of pages, the number of rows and
 * nrMaxPgAxaX. It stores them as given and computes nothing from them. Its getType tag is in lower
 * camel case, unlike the upper-case tags of the sibling containers, so string comparisons must
 * match it exactly.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

public class DiaporamaPager extends AbstractContainer{

    private int nrDiapoPages = 0;

    //nr of diaporama pages to diaporama container
    public void setNrDiapoPages(int nr) {
        nrDiapoPages = nr;
    }   
    public int getNrDiapoPages() {
        return nrDiapoPages;
    }

    /**
     * Starts at 0 until set, like the other two counts.
     */
    private int nrRows;
    public void setNrRows (int nr) {
        nrRows = nr;
    }   
    public int getNrRows () {
        return nrRows;
    }

    private int nrMaxPgAxaX;
    public void setNrMaxPgAxaX(int nr)
    {
        nrMaxPgAxaX = nr;
    }
    public int getNrMaxPgAxaX() {
        return nrMaxPgAxaX;
    }

    private static final String TAG = "DiaporamaPager";
	public DiaporamaPager(Context c) {
		super(c);
	}

    @Override
    public String getType() {
        return "diaporamaPager";
    }
    
}
