/*
 * Background task that makes sure a catalog's main mobile XML is on external storage, then opens
 * that catalog. onPreExecute shows the progress bar. doInBackground creates the catalog's folder,
 * downloads the XML when needed and records the outcome in download_status. onPostExecute hides
 * the bar, then either shows an alert or replaces content_frame with a CatalogFragmentApp that
 * points at that folder.
 */
package com.sg.r27b.lapeyre.catalog.lists;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ProgressBar;

import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.File;

public class LoadCatalogue extends AsyncTask<Void, Integer, Void> {
    Context context;
    ProgressBar progressBar;
    int startWithPage;
    /**
     * Starts as success, and doInBackground only ever moves it to one of the error codes.
     */
    int download_status = DOWNLOAD_SUCCES;
    String ktaDesc, ktaDesc_no_spaces, ktaUrl;
    File folder;
    File kta_folder;
    public static int DOWNLOAD_ERROR = 0;
    public static int DOWNLOAD_SUCCES = 1;
    public static int NOCONNECTION_ERROR = 2;

    public LoadCatalogue(Context context, int startWithPage, String ktaDesc, String ktaUrl, ProgressBar progressBar){
        this.context = context;
        folder = new File(context.getExternalFilesDir(null)+"");
        folder.mkdirs();
        this.startWithPage = startWithPage;
        this.ktaDesc = ktaDesc;
        this.ktaUrl = ktaUrl;
        this.progressBar = progressBar;
    }

    /**
     * This constructor leaves startWithPage at its default of 0.
     */
    public LoadCatalogue(Context context, String ktaDesc, String ktaUrl, ProgressBar progressBar){
        this.context = context;
        folder = new File(context.getExternalFilesDir(null)+"");
        folder.mkdirs();
        this.ktaDesc = ktaDesc;
        this.ktaUrl = ktaUrl;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {

        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... param) {

        try {
            // The description becomes a folder name: slashes turn into underscores and spaces are
            // dropped, so "Bain / Douche" becomes "Bain_Douche".
            ktaDesc = ktaDesc.replaceAll("/", "_");
            ktaDesc_no_spaces = ktaDesc.replaceAll(" ", "");
            kta_folder = new File(folder + "/" + ktaDesc_no_spaces);
            kta_folder.mkdirs();

            // ktaUrl is joined to config/ with no separator, so it must end with a slash.
            String from = ktaUrl + "config/" + context.getResources().getString(R.string.main_mobile_xml_name);
            File to = new File(kta_folder, context.getResources().getString(R.string.main_mobile_xml_name));

            // A missing file with no connection is reported as no connection. An existing file
            // with no connection keeps the success status, because the download below needs a
            // connection, and the stored copy is opened.
            if (!to.exists() && !UiUtils.connectionAvailable(context)) {
                download_status = NOCONNECTION_ERROR;
            }
            if (UiUtils.hasToBeDownloaded(to, context) && UiUtils.connectionAvailable(context)) {

                int retour = UiUtils.staticDownload(from, to);
                // staticDownload signals failure by returning 0.
                if (retour == 0) {
                    download_status = DOWNLOAD_ERROR;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            download_status = DOWNLOAD_ERROR;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {

        progressBar.setVisibility(View.GONE);

        // At most one branch runs, because download_status holds a single code.
        if (download_status == NOCONNECTION_ERROR) {
            UiUtils.showAlert(context, R.string.no_connexion);
        }
        if (download_status == DOWNLOAD_ERROR) {
            UiUtils.showAlert(context, R.string.no_server);
        }
        if (download_status == DOWNLOAD_SUCCES) {

            // The context must be a FragmentActivity whose layout contains content_frame.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

            CatalogFragmentApp catalogFragment = new CatalogFragmentApp();

            Bundle bundle = new Bundle();
            // catalogDesc names the folder created in doInBackground, and catalogPath is that
            // folder's parent: the external files directory with a trailing slash.
            bundle.putString("catalogDesc", ktaDesc_no_spaces);
            bundle.putString("catalogPath", context.getExternalFilesDir(null) + "/");
            bundle.putInt("startWithPage", startWithPage);
            bundle.putBoolean("fromAnotherCatalog", false);
            bundle.putString("ktaUrl", ktaUrl);
            catalogFragment.setArguments(bundle);

            fm.beginTransaction().addToBackStack("ktaFragment").replace(R.id.content_frame, catalogFragment, "ktaFragment").commit();
        }
    }
}
