/*
 * A background task that turns a login reply string into a map of its statuscode, msg and javaType
 * fields. Callers subclass it and read mContact in onPostExecute on the main thread, as LoginPro
 * does.
 */
package com.sg.r27b.lapeyre.loginPro;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ParseLogin extends AsyncTask<Void, Void, Void>{

	Context mContext;
	String strJson;
	HashMap<String, String> mContact;

	public ParseLogin(Context c, String strJson) {
		mContext = c;
		this.strJson = strJson;
	}

	/**
	 * Returns an empty map for null input. A malformed string or a missing key also gives an empty
	 * map, because all three keys are read before any is put.
	 */
	private HashMap<String, String> getJsonResponse(String jsonString) {
		HashMap<String, String> contact = new HashMap<String, String>();
		if(jsonString!=null){
			// Instantiate a JSON object from the request response
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(jsonString);
				String statuscode = jsonObj.getString("statuscode");
				String msg = jsonObj.getString("msg");
				String javaType = jsonObj.getString("javaType");
				contact.put("statuscode", statuscode);
				contact.put("msg", msg);
				contact.put("javaType", javaType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contact;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the main thread; mContact is set before onPostExecute is called.
		mContact = getJsonResponse(strJson);
		return null;
	}
}
