/*
 * Plain holder for one entry of the multi-item popup: an icon, a label, a checked flag and a click
 * listener. Each is set and read through paired accessors, with no checks and Java's default null
 * or false until set.
 */
package com.obrano.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItemMulti {
	private Drawable icon;
	private boolean checked;
	private String text;
	private View.OnClickListener listener;

	public ActionItemMulti() {

	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getListener() {
		return this.listener;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
