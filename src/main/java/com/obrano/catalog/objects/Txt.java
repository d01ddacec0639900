/*
 * Builds one centred text child inside an AbstractContainer, sized to the container's object width
 * and height. When the type is "input" it builds a numeric EditTextBackEvent; when the type is
 * null it builds a white TextView. Callers set the type and default text first, then call
 * createTextView, which reads both to create, fill, size and attach the child. The search string,
 * dispatch flag and editable content are only stored here for callers to read back.
 */
package com.obrano.catalog.objects;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.utils.EditTextBackEvent;

public class Txt extends AbstractContainer {
	
	private String txtId;
	private TextView txtView;
	private EditTextBackEvent editTxt;
	private String defaultText = "";
	private String textType = null; // null for a plain TextView, "input" for a numeric EditText
	private Editable editTextActualContent;
	Context context;
	boolean dispatchTextChanged = true;
	
	String lastSearch;
	
	public Txt(Context context) {
		super(context);
		this.context = context;
		// Starts as a plain TextView, so setTxtType must run before createTextView to get an input
		// field.
		setTxtType(null);
	}
	
	public String getLastSearch() {
		return lastSearch;
	}
	public void setLastSearch(String lastSearch) {
		this.lastSearch = lastSearch;
	}
	
	public boolean isDispatchTextChanged() {
		return dispatchTextChanged;
	}
	public void setDispatchTextChanged(boolean dispatchTextChanged) {
		this.dispatchTextChanged = dispatchTextChanged;
	}
	
	public EditTextBackEvent getEditText() {
		return editTxt;
	}
	
	public TextView getTextView() {
		return txtView;
	}
	
	public void setTxtId(String textId) {
		txtId = textId;
	}
	public String getTxtId() {
		return txtId;
	}
	
	public void setEditTextActualContent(Editable editTextActualContent) {
		this.editTextActualContent = editTextActualContent;
	}
	public Editable getEditTextActualContent() {
		return editTextActualContent;
	}
	
	public void setTxtType(String txtType) {
		textType = txtType;
	}
	public String getTxtType() {
		return textType;
	}
	
	/**
	 * Its three type checks run in the same order, so the same view is created, filled and
	 * attached when the type is null or "input". Any other non-null type creates, fills and
	 * attaches nothing. Each call adds a new child.
	 */
	public void createTextView() {
		if (textType != null) {
			if ("input".equals(textType)) {
				editTxt = new EditTextBackEvent(context);
				
				// Narrow fields get smaller text: with scale 2, a width of 150 is at most 160 and
				// gets size 14, while a width of 200 gets 18.
				if (getObjectWidth() <= (80 * scale)) {
					editTxt.setTextSize(14);
				}
				else {
					editTxt.setTextSize(18);
				}
				
				editTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}
		else {
			txtView = new TextView(context);
			txtView.setTextSize(18);
		}
		if (textType != null) {
			if ("input".equals(textType)) {
				editTxt.setText(defaultText);
			}
		}
		else {
			txtView.setText(defaultText);
		}
		
		if (textType != null) {
			if ("input".equals(textType)) {
				// Measures and lays out the field at exactly the object size, so it has its final
				// bounds before it joins the container.
				editTxt.measure(
						View.MeasureSpec.makeMeasureSpec((int)getObjectWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec((int)getObjectHeight(), View.MeasureSpec.EXACTLY)
					);
				editTxt.layout(0, 0, (int)getObjectWidth(), (int)getObjectHeight());
				
				editTxt.setGravity(Gravity.CENTER);
				editTxt.setTextColor(context.getResources().getColor(R.color.catalogEditTextColor));
				// Tints the field's background drawable with the line colour; SRC_ATOP keeps the
				// drawable's own alpha, so only its drawn parts change colour.
				editTxt.getBackground().setColorFilter(context.getResources().getColor(R.color.catalogEditTextLine), PorterDuff.Mode.SRC_ATOP);
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)getObjectWidth(),(int)getObjectHeight());
				addView(editTxt,rlp);
			}
		}
		else {
			txtView.measure(
					View.MeasureSpec.makeMeasureSpec((int)getObjectWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec((int)getObjectHeight(), View.MeasureSpec.EXACTLY)
				);
			txtView.layout(0, 0, (int)getObjectWidth(), (int)getObjectHeight());
			
			txtView.setGravity(Gravity.CENTER);
			txtView.setTextColor(context.getResources().getColor(android.R.color.white));
			addView(txtView);
		}
	}
	
	@Override
	public String getType() {
		
		return "Txt";
	}
	
	public void setDefaultTxt(String val) {
		defaultText = val;
	}
	public String getDefaultTxt() {
		return defaultText;
	}
}
