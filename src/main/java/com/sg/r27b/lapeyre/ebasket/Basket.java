package com.sg.r27b.lapeyre.ebasket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sg.r27b.lapeyre.R;

/**
 * Conteneur de la webview du panier
 */
public class Basket extends Fragment {

    String activity_title, url_to_load;
    ImageView btn_refresh;

    private RelativeLayout mContainer;

    /**
     * Fragment that hosts the webview layout and loads its URL in the WebView. Its title and URL
     * come from the fragment arguments, under the keys "activity_title" and "url_to_load".
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            activity_title = savedInstanceState.getString("activity_title");
            url_to_load = savedInstanceState.getString("url_to_load");
        }
        // Arguments are read after the saved state, so their values are the ones kept.
        // getArguments() must be non-null here.
        activity_title = getArguments().getString("activity_title");
        url_to_load = getArguments().getString("url_to_load");
        // Inflated with a null root, so the root's own layout attributes are not applied.
        // onDestroy relies on mContainer being set here.
        mContainer = (RelativeLayout) inflater.inflate(R.layout.webview, null);
        ((WebView) mContainer.findViewById(R.id.webview)).loadUrl(url_to_load);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        return mContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys as the ones read back in onCreateView.
        outState.putString("activity_title", activity_title);
        outState.putString("url_to_load", url_to_load);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // detach the child views (webview) before destruction
        mContainer.removeAllViews();
        super.onDestroy();
    }

}
