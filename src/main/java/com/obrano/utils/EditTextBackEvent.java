package com.obrano.utils;

import android.content.Context;
import android.widget.EditText;

/**
 * The EditText that Txt builds for txtType="input" (the page-number and search fields).
 */
public class EditTextBackEvent extends EditText {

	public EditTextBackEvent(Context context) {
		super(context);
	}

}
