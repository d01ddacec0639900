/*
 * A fragment that displays the web page whose address arrives in the url_to_load argument, with
 * zoom controls and followed links kept inside its own WebView.
 */
package com.sg.r27b.lapeyre.loginPro;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.UiUtils;

public class OpenLink extends Fragment {

	private View mContainer;

	private WebView webDetailes;
	
	String url_to_load;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.webview2, null);
		// The caller must set arguments containing url_to_load before the fragment is created;
		// LoginPro does so for both of its links.
		url_to_load = getArguments().getString("url_to_load");
		this.webDetailes = (WebView) mContainer.findViewById(R.id.webview);
		try{
			webDetailes.getSettings().setBuiltInZoomControls(true);
			webDetailes.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public void onProgressChanged(WebView view, int progress) {
				}
			});
			webDetailes.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return false;
				}
			} );
			//Load the url
			webDetailes.loadUrl(url_to_load);
		}catch (Exception e){
			// Any exception during WebView setup is reported to the user as an alert with the
			// exception text, and the view is still returned.
			UiUtils.showAlert(getActivity(), e.toString());
		}
		return mContainer;
	}

}
