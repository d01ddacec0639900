/*
 * Shows the professional-area login form and signs the user in. When the view is built, and again
 * after a configuration change, the form is inflated and saved credentials are prefilled from
 * shared preferences. A GET to the configured JSON URL is then queued, and only when that request
 * succeeds does loadLoginScreen attach the button handlers. Pressing login sends the typed email
 * and password through PostJsonClass and hands the reply text to ParseLogin. On status "0" it
 * stores the session type, and the credentials if the box is ticked, then restarts Start. The
 * other two buttons open configured web pages in OpenLink inside the activity's content frame.
 */
package com.sg.r27b.lapeyre.loginPro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.start.Start;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;

public class LoginPro extends Fragment {

	Context mContext;
	ScrollView vs;
	Button login,new_pass,new_account;
	CheckBox save_details;
	String url="";
	ParseLogin mLoginParser;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private View mContainer;
	
	EditText mail,pass;
	ProgressBar loading;
	
	String link_pass_recovery, link_new_account;
	
	InputMethodManager inputMgr;

	List<String> accounts_list = new Vector<String>();
	
	/**
	 * verify_login is written by the login reply handler and read later in that same callback;
	 * saveChecked carries the checkbox state across the view rebuild in onConfigurationChanged.
	 */
	boolean verify_login=false, saveChecked=false;
	
	@SuppressLint("InflateParams")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Read before the old views are dropped, because save_details is rebound below to a
		// freshly inflated checkbox that would otherwise lose the user's choice.
		saveChecked=save_details.isChecked();
		super.onConfigurationChanged(newConfig);
		
		LayoutInflater inflater =
		        (LayoutInflater) getActivity().getApplicationContext()
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContainer=inflater.inflate(R.layout.login_pro, null);
		ViewGroup rootView = (ViewGroup) this.getView();
		// The fragment's existing root is reused: its children are cleared here and the new layout
		// is added at the very end, so every field below must be rebound to the new views before
		// handlers are attached.
		rootView.removeAllViews();
		mContainer=inflater.inflate(R.layout.login_pro, null);
		mContext=getActivity();
		inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		vs = (ScrollView) mContainer.findViewById(R.id.verticalScroll);
		login = (Button) mContainer.findViewById(R.id.login);
		new_pass = (Button) mContainer.findViewById(R.id.forgot_pass);
		new_account = (Button) mContainer.findViewById(R.id.new_account);
		save_details = (CheckBox) mContainer.findViewById(R.id.save_on_off);
		save_details.setChecked(saveChecked);
		loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);
		loading.setVisibility(View.INVISIBLE);
		app_preferences = mContext.getSharedPreferences("LapeyreConfigPrefs", 0); 
		editor = app_preferences.edit();
		mail = (EditText) mContainer.findViewById(R.id.email);
		pass = (EditText) mContainer.findViewById(R.id.pass);
		
		// Prefilling needs both saved values to be non-empty; unlike onCreateView, the checkbox is
		// not forced on here, keeping the state restored above.
		if(!"".equals(app_preferences.getString("mail_tologin", ""))&&!"".equals(app_preferences.getString("pass_tologin", ""))){
			mail.setText(app_preferences.getString("mail_tologin", ""));
			pass.setText(app_preferences.getString("pass_tologin", ""));
		}
		
		url=UiUtils.getLinkFromConfig(mContext, "UrlJsonEspacePro");
		link_pass_recovery=UiUtils.getLinkFromConfig(mContext, "PasswordURL");
		link_new_account=UiUtils.getLinkFromConfig(mContext, "NewAccountURL");
		// The buttons of the rebuilt layout stay without handlers until this request succeeds,
		// since loadLoginScreen runs only from its success listener.
		requestXml(url);
		
		rootView.addView(mContainer);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First build of the form; the same binding steps are repeated in onConfigurationChanged
		// and must be kept in step with it.
		mContainer = inflater.inflate(R.layout.login_pro, null);
		mContext=getActivity();
		inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		vs = (ScrollView) mContainer.findViewById(R.id.verticalScroll);
		login = (Button) mContainer.findViewById(R.id.login);
		new_pass = (Button) mContainer.findViewById(R.id.forgot_pass);
		new_account = (Button) mContainer.findViewById(R.id.new_account);
		save_details = (CheckBox) mContainer.findViewById(R.id.save_on_off);
		loading = (ProgressBar) mContainer.findViewById(R.id.progressBar);
		loading.setVisibility(View.INVISIBLE);
		app_preferences = mContext.getSharedPreferences("LapeyreConfigPrefs", 0); 
		editor = app_preferences.edit();
		mail = (EditText) mContainer.findViewById(R.id.email);
		pass = (EditText) mContainer.findViewById(R.id.pass);
		
		// Credentials are saved only after a successful login with the box ticked, so a saved pair
		// is shown with the box ticked again.
		if(!"".equals(app_preferences.getString("mail_tologin", ""))&&!"".equals(app_preferences.getString("pass_tologin", ""))){
			mail.setText(app_preferences.getString("mail_tologin", ""));
			pass.setText(app_preferences.getString("pass_tologin", ""));
			save_details.setChecked(true);
		}
		
		url=UiUtils.getLinkFromConfig(mContext, "UrlJsonEspacePro");
		link_pass_recovery=UiUtils.getLinkFromConfig(mContext, "PasswordURL");
		link_new_account=UiUtils.getLinkFromConfig(mContext, "NewAccountURL");
		requestXml(url);
		return mContainer;
	}
	
	/**
	 * Queues a GET on the shared Volley queue. The reply body is ignored: success only enables the
	 * form, and on error no handlers are attached and an alert is shown instead.
	 */
	public void requestXml(String link){
		RequestQueue queue = VolleySingleton.getInstance(mContext).getRequestQueue();
		Response.Listener<String> succesListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loading.setVisibility(View.GONE);
				loadLoginScreen();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading.setVisibility(View.GONE);
				// No network is checked first; otherwise the error's own message is shown, and the
				// generic no_server text is used when that message is null.
				if(!UiUtils.connectionAvailable(mContext)){
					UiUtils.showAlert(mContext, R.string.no_connexion);
				}else{
					if(error.getMessage()!=null){
						UiUtils.showAlert(mContext, error.getMessage());
					}else{
						UiUtils.showAlert(mContext,R.string.no_server);
					}
				}
			}
		};
		StringRequest stringRequest = new StringRequest(Request.Method.GET, link, succesListener, errorListener);
		queue.add(stringRequest);
	}
	
	/**
	 * Attaches the three button handlers; called from requestXml's success listener once the
	 * server has answered.
	 */
	public void loadLoginScreen(){
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputMgr.hideSoftInputFromWindow( pass.getWindowToken(), 0 );
				final String email=mail.getText().toString();
				final String epass=pass.getText().toString();
				loading.setVisibility(View.VISIBLE);
				String finallink = UiUtils.getLinkFromConfig(mContext,"UrlJsonEspacePro")+"?email="+Uri.encode(email)+"&motDePasse="+Uri.encode(epass);
				// A null progress bar keeps PostJsonClass from toggling it, because this handler
				// shows and hides loading itself.
				new PostJsonClass(getActivity(), finallink, null) {
					protected void onPostExecute(HttpResponse result) {
						// stringJsoner keeps its initial empty value when the request failed
						// before a body was read, so a network failure lands here.
						if(stringJsoner==null||"".equals(stringJsoner)){
							loading.setVisibility(View.INVISIBLE);
							UiUtils.showAlert(getActivity(), getString(R.string.no_server));
						}else{
							// Turns the reply into one JSON object: single quotes become double
							// quotes and every square bracket is removed, e.g.
							// [{'statuscode':'0'}] becomes {"statuscode":"0"}.
							String mJson = stringJsoner.replaceAll("'", "\"").replace("[", "").replace("]", "");
							new ParseLogin(getActivity(), mJson){
								protected void onPostExecute(Void result) {
									String message = "";
									boolean showmessage = false;
									// Only status "0" logs in; "1", "2" and "101" each show their
									// own alert. Any other code, or a map without statuscode after
									// a parse failure, leaves verify_login unchanged and shows no
									// alert.
									if("0".equals(mContact.get("statuscode"))){
						            	verify_login=true;
						            	message=getString(R.string.alert1);
						            	showmessage=true;
						            }else if("1".equals(mContact.get("statuscode"))){
						            	verify_login=false;
						            	UiUtils.showAlert(getActivity(), getString(R.string.alert4));
						            }else if("2".equals(mContact.get("statuscode"))){
						            	verify_login=false;
						            	UiUtils.showAlert(getActivity(), getString(R.string.alert2));
						            }else if("101".equals(mContact.get("statuscode"))){
						            	verify_login=false;
						            	UiUtils.showAlert(getActivity(), getString(R.string.alert3));
						            }
									if(verify_login){
										// A ticked box stores the pair for prefilling next time;
										// an unticked box overwrites any earlier saved pair with
										// empty strings.
										if(save_details.isChecked()){
											editor.putString("mail_tologin", email);
											editor.putString("pass_tologin", epass);
										}else{
											editor.putString("mail_tologin", "");
											editor.putString("pass_tologin", "");
										}
										// Marks the session as professional; SignOut sets this key
										// back to normal.
										editor.putString("current_user_type", "pro");
										editor.commit();
						            	loading.setVisibility(View.INVISIBLE);
						            	Intent intent = new Intent(mContext, Start.class);
										intent.putExtra("message_show", showmessage);
										intent.putExtra("message_alert", message);
										// If Start is already in the task, the activities above it
										// are closed and it receives this intent with the message
										// extras.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
										startActivity(intent);
									}else{
										// A refused login clears both fields so the user retypes
										// them.
										mail.setText("");
										pass.setText("");
										loading.setVisibility(View.INVISIBLE);
									}
									super.onPostExecute(result);
								}
							}.execute();
							super.onPostExecute(result);
						}
					}
				}.execute();
			}
		});
		// Replaces the content frame with OpenLink showing the password recovery page;
		// addToBackStack lets Back return to this form.
		new_pass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputMgr.hideSoftInputFromWindow( mail.getWindowToken(), 0 );
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
				OpenLink open = new OpenLink();
	            Bundle args = new Bundle();
	            args.putString("url_to_load" ,link_pass_recovery);
	            open.setArguments(args);
	            ft.replace(R.id.content_frame, open);
	            ft.addToBackStack(null);
			    ft.commit();
			}
		});
		// Same flow as the recovery button, but loads the account creation page.
		new_account.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				inputMgr.hideSoftInputFromWindow( pass.getWindowToken(), 0 );
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
				OpenLink open = new OpenLink();
	            Bundle args = new Bundle();
	            args.putString("url_to_load" ,link_new_account);
	            open.setArguments(args);
	            ft.replace(R.id.content_frame, open);
	            ft.addToBackStack(null);
			    ft.commit();
			}
		});
	}
}
