/*
 * Shows the "basket" entry from the app configuration as a standalone screen. onCreate looks up
 * that key through UiUtils and takes the entry's URL and subtitle. It then inflates the webview
 * layout and loads the URL into its WebView.
 */
package com.sg.r27b.lapeyre.ebasket;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.UiUtils;

public class CatalogBasket extends BaseActivity {

    String activity_title, url_to_load;
    ImageView btn_refresh;
    RelativeLayout actionBar;
    RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // version autonome dans un activity
        TaskItem aTask =  UiUtils.getTaskFromConfig(getBaseContext(), "basket");
        url_to_load = aTask.getUrl();
        activity_title = aTask.getSubtitle();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        container = (RelativeLayout) findViewById(R.id.container2);
        ((WebView) findViewById(R.id.webview)).loadUrl(url_to_load);
    }

    /**
     * Relies on onCreate having found container2; the child views are removed before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        // detach the child views (webview) before destruction
        container.removeAllViews();
        super.onDestroy();
    }
}
