/*
 * Shows a logout button that switches the stored session type back to normal and restarts Start
 * with a sign-out message.
 */
package com.sg.r27b.lapeyre.loginPro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.start.Start;

public class SignOut extends Fragment {

	Context mContext;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private View mContainer;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.signout_pro, null);
		mContext=getActivity();
		Button logout = (Button) mContainer.findViewById(R.id.logout);
		app_preferences = mContext.getSharedPreferences("LapeyreConfigPrefs", 0); 
		editor = app_preferences.edit();
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only current_user_type is reset here; any saved mail_tologin and pass_tologin
				// values remain and are still prefilled by LoginPro.
				editor.putString("current_user_type", "normal");
				editor.commit();
				Intent intent = new Intent(mContext, Start.class);
				intent.putExtra("message_show", true);
				intent.putExtra("message_alert", getString(R.string.alert5));
				// If Start is already running in the task, the activities above it are closed, and
				// it receives the message extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			}
		});
		return mContainer;
	}

}
