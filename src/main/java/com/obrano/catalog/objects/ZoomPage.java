/*
 * Container that stores an action string and its own Matrix. setSuppMatrix copies the given values
 * into that matrix, while getSuppMatrix returns the held instance, so changes a caller makes to it
 * persist.
 */
package com.obrano.catalog.objects;

import android.content.Context;
import android.graphics.Matrix;

import com.obrano.catalog.abstracts.AbstractContainer;

public class ZoomPage extends AbstractContainer {
	
	private String action;
	
	Matrix mSuppMatrix = new Matrix();
	
	public ZoomPage(Context context) {
		super(context);
		
		setAction(null);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
	
	public void setSuppMatrix(Matrix suppMatrix) {
		mSuppMatrix.set(suppMatrix);
	}

	public Matrix getSuppMatrix() {

	    return mSuppMatrix;
	}
	
	@Override
	public String getType() {
		return "ZOOMPAGE";
	}
}
