/*
 * Package-private callback whose one method takes an EditTextBackEvent view and a string.
 */
package com.obrano.utils;

interface EditTextImeBackListener {

	void onImeBack (EditTextBackEvent view, String t);
	
	
}
