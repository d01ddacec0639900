/*
 * Adapts the library's catalog fragment to this app's AppCompat action bar. It writes the catalog
 * name into the bar title, adding the download percentage while that is below 100. It also reports
 * the bar's height, falling back to the theme's actionBarSize when the live bar gives none.
 * Statistics calls are only logged.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.objects.Catalog;
import com.sg.r27b.lapeyre.utils.LogUtils;

public class CatalogFragmentApp extends CatalogFragment{

    private final String TAG = getClass().getSimpleName();

    @Override
    public void sendStats(String label) {
        LogUtils.LOGD(TAG, "send stats from app");
    }

    @Override
    public void updateCatalogTitleAndDwndProgress(int download_progress, Catalog catalog) {

        // For example, progress 42 shows "Name (42%)", while 100 or more shows just the name. The
        // catalog's context must be an AppCompatActivity that has an action bar.
        if (download_progress < 100) {
            ((AppCompatActivity) catalog.getContext()).getSupportActionBar().setTitle(catalog.getCatalogInfo().getCatalogName() + " (" + download_progress + "%)");
        }else{
            ((AppCompatActivity) catalog.getContext()).getSupportActionBar().setTitle(catalog.getCatalogInfo().getCatalogName() + "");
        }
    }

    @Override
    public int getActionBarHeight(Context context){

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        try{

            // The live height is 0 until the bar has been laid out, and the cast or the bar lookup
            // can throw. Both cases fall through to the theme attribute, and the method returns 0
            // if that attribute does not resolve.
            actionBarHeight = ((AppCompatActivity) context).getSupportActionBar().getHeight();

            if(actionBarHeight != 0){
                return  actionBarHeight;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
            com.obrano.utils.LogUtils.LOGD(TAG, "action bar height " + actionBarHeight);
        }else{
            com.obrano.utils.LogUtils.LOGD(TAG, "action bar height 0");
        }

        return  actionBarHeight;
    }
}
