/*
 * Container for the catalog's first page. It holds an action string that starts as null and a
 * supplementary Matrix, and it overrides resizing so that resizing only writes a debug log line.
 */
package com.obrano.catalog.objects;

import android.content.Context;
import android.graphics.Matrix;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.utils.LogUtils;

public class Page0 extends AbstractContainer{
	private String action;
	private static final String TAG = "Page0";
	
	Matrix mSuppMatrix = new Matrix();
	@Override
	public String getType() {
		return "PAGE0";
	}
	
	public Page0(Context c) {
		super(c);
		setAction(null);
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public String getAction() {
		return action;
	}
	
	public void setSuppMatrix(Matrix matrix) {
		// Copies the values of the given matrix into the instance this page owns, so later changes
		// to the argument do not reach this page.
		this.mSuppMatrix.set(matrix);
	}
	
	/**
	 * Returns the owned instance itself, so a caller that modifies it changes this page's matrix.
	 */
	public Matrix getSuppMatrix() {
		return mSuppMatrix;
	}
	
	@Override
	public void resizeContent() {
		LogUtils.LOGD(TAG, "resize page0");
	}

}
