/*
 * Container for one search result row, holding the page it refers to and its position in the list.
 */
package com.obrano.catalog.objects;

import android.content.Context;

import com.obrano.catalog.abstracts.AbstractContainer;

public class SummaryRow extends AbstractContainer {

	/**
	 * Defaults to 0 until setPageNr is called.
	 */
	int pageNr=0;
	int position;
	public SummaryRow(Context c) {
		super(c);	
	}
	
	public void setPageNr(int pageNr){
		this.pageNr=pageNr;
	}
	
	public int getPageNr(){
		return this.pageNr;
	}
	
	public void setPosition(int position){
		this.position=position;
	}
	
	public int getPosition(){
		return this.position;
	}
	
	@Override
	public String getType() {
		return "SUMMARYROW";
	}

}
