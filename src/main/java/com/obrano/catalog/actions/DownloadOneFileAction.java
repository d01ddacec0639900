/*
 * Downloads one file, or several joined by "##", from URLs in the action's parameters into a
 * folder on the device, then asks FileManager to show the page bitmap. startAction reads the
 * parameters and starts a Dwn_image task. Its doInBackground calls downloadFile for each file not
 * yet on disk, and onPostExecute or onCancelled refresh the catalog's download percentage and end
 * the action. Concurrent tasks share the catalog's in-progress collection of URLs: a URL is added
 * before its download and removed after it, and other tasks wait while it is present. Each
 * download goes to a temporary file that is renamed to its final name only after the whole body
 * has been read.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

/**
 * This action download one page or JSON.
 */
public class DownloadOneFileAction extends AbstractAction {

    private static final String TAG = "DownloadOneFileAction";

    /**
     * Static, so every startAction overwrites it and it refers only to the most recently started
     * task across all instances.
     */
    public static Dwn_image dwn_imageTask = null;
    /**
     * Destination of the current download; doInBackground sets it just before calling
     * downloadFile, which takes its name and existence check from this field.
     */
    File file;
    Catalog target;
    /**
     * 1 while the current download is succeeding, set to 0 by any exception; read after the
     * transfer to choose between rename and delete.
     */
    int page_succesfully_dwnd;
    /**
     * Last computed share of catalog pages downloaded, 0 to 100.
     */
    int percentage;

    // Parameters
    String from;
    /**
     * When "multiPage" is set, each of these holds several values joined by "##", matched by
     * position: entry i of from, fileName, isPageJpg, setBitmap and pageNr all describe the same
     * page.
     */
    String folderPath;
    String fileName;
    String isPageJpg;
    String setBitmap;
    String pageNr;
    /**
     * Used in onPostExecute to recognise the catalog's first and last page numbers.
     */
    int firstPage;


    public DownloadOneFileAction(AbstractContainer caller, AbstractContainer initiator,
            Object target, Boolean aIsExecutedFromByActionProcessor,
            Map<String, String> aParamsObject) {
        super(caller, initiator, target, aIsExecutedFromByActionProcessor, aParamsObject);
    }

    @Override
    public void startAction() {
        LogUtils.LOGD(TAG, "true");
        // Action specific
        from = paramsObject.get("from");
        folderPath = paramsObject.get("folderPath");
        fileName = paramsObject.get("fileName");
        isPageJpg = paramsObject.get("isPageJpg");
        setBitmap = paramsObject.get("setBitmap");
        pageNr = paramsObject.get("pageNr");
        // The target must be a Catalog, or the cast throws; its context must be an Activity for
        // the task's UI callbacks.
        target = (Catalog) this.getTargetObject();
        firstPage = target.getCatalogInfo().getFirstPage();

        // Download
        dwn_imageTask = new Dwn_image();
        // On API 11 and later, execute() runs tasks one after another, so the pool executor is
        // named explicitly to let several page downloads run in parallel.
        if (Build.VERSION.SDK_INT <= 10){
            dwn_imageTask.execute(target.getContext());
        } else {
            dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    target.getContext());
        }
    }

    /**
     * Downloader class, download image from server.
     * 
     * 
     */
    public class Dwn_image extends AsyncTask<Context, Integer, Void> {
        /**
         * Published once, as 0, at the start of doInBackground.
         */
        int prog = 0;
        ProgressBar progressBar;

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the download; the Activity must contain
            // R.id.progressBar. contains rather than equals means that in multi-page mode the bar
            // shows when any entry is "true".
            progressBar = (ProgressBar) ((Activity) target.getContext()).findViewById(
                    R.id.progressBar);
            // Show the progress bar only when a bitmap is going to be set
            if (setBitmap.contains("true")) {
                LogUtils.LOGD(TAG, "progress show");

                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Resets the activity's progress to 0 via onProgressUpdate.
            publishProgress(prog);
            prog++;

            if (!isCancelled()) {
                if (paramsObject.get("multiPage") != null) {
                    // The regex matches a literal "##", so "p1.jpg##p2.jpg" gives two names; from
                    // and isPageJpg need at least as many entries or the indexing throws.
                    String[] fileNameArr = fileName.split("\\##");
                    for (int i = 0, fileNameArrLength = fileNameArr.length; i < fileNameArrLength;
                            i++) {
                        if (isCancelled()) {
                            break;
                        }
                        // Polls every 50 ms while another task is downloading this URL; an
                        // interrupt is only logged and the loop keeps waiting.
                        while (target.getInProgress().contains(from.split("\\##")[i])) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        file = new File(folderPath, fileNameArr[i]);
                        // If the other task's download failed, the file is still absent and this
                        // task retries it. The check is not atomic, which is why downloadFile
                        // checks again under the lock.
                        if (!file.isFile() && !target.getInProgress().contains(
                                from.split("\\##")[i])) {
                            LogUtils.LOGD(TAG, "download file " + fileNameArr[i]);
                            downloadFile(from.split("\\##")[i], file.getPath(),
                                    isPageJpg.split("\\##")[i]);
                        } else {
                            LogUtils.LOGD(TAG, "already exists file " 
                                    + fileName.split("\\##")[i]);
                        }
                    }
                } else {
                    // Single-file version of the same wait, check and download as the multi-page
                    // loop.
                    while (target.getInProgress().contains(from)) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    file = new File(folderPath, fileName);
                    if (!file.isFile() && !target.getInProgress().contains(from)) {
                        LogUtils.LOGD(TAG, "download file " + fileName);
                        downloadFile(from, file.getPath(), isPageJpg);
                    } else {
                        LogUtils.LOGD(TAG, "already exists file " + fileName);
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread and sets the Activity's window progress to the published value.
         */
        protected void onProgressUpdate(Integer... progress) {
            ((Activity) target.getContext()).setProgress(progress[0]);
        }

        /**
         * Hides the bar and refreshes the percentage like onPostExecute but sets no bitmap; when
         * the activity is finishing it neither touches the UI nor calls endAndClearAction.
         */
        @Override
        protected void onCancelled() {
            
            // A file under its final name is only ever written by a rename after a full read, so
            // it is complete and is kept.
            //Make sure activity is not finishing before doing something with fragment.
            if(!((Activity) target.getContext()).isFinishing()){
                progressBar.setVisibility(View.INVISIBLE);
                if(!target.getIsInDiapoMode() && !target.getIsInSummary() && !target.getIsInSearch() && !target.getIsInFavoritesList() && !target.getIsInIndexAZ()){
                    // Integer division, so pagesNr must be non-zero; 30 of 120 pages gives 25.
                    percentage = (target.getPageDwnd() * 100 / target.getCatalogInfo().getPagesNr());
                    // The catalog view is found by the tag "ktaFragment" and updated only while it
                    // is attached.
                    final CatalogFragment fragment = (CatalogFragment) ((FragmentActivity) target.getContext())
                            .getSupportFragmentManager().findFragmentByTag(
                                    "ktaFragment");
                    if (fragment != null && fragment.isAdded()) {
                        fragment.updateCatalogTitleAndDwndProgress(percentage, target);
                    }
                }
                LogUtils.LOGD(TAG, "percentage when cancelled" + percentage);
                endAndClearAction();
                
            } else{
                LogUtils.LOGD(TAG, "activity is finishing");
            }
            
        }
        @Override
        protected void onPostExecute(Void result)
        {
            LogUtils.LOGD(TAG, "on post execute ");
            // Runs on the UI thread after doInBackground returns.
            progressBar.setVisibility(View.INVISIBLE);
            
            //Update the catalog download progress.
            if(!target.getIsInDiapoMode() && !target.getIsInSummary() && !target.getIsInSearch() && !target.getIsInFavoritesList() && !target.getIsInIndexAZ()){
                // Skipped in diapo, summary, search, favourites and A–Z index modes; otherwise the
                // same integer percentage as in onCancelled.
                percentage = (target.getPageDwnd() * 100 / target.getCatalogInfo().getPagesNr());
                final CatalogFragment fragment = (CatalogFragment) ((FragmentActivity) target.getContext())
                        .getSupportFragmentManager().findFragmentByTag(
                                "ktaFragment");
                if (fragment != null && fragment.isAdded()) {
                    fragment.updateCatalogTitleAndDwndProgress(percentage, target);
                }
            }

            LogUtils.LOGD(TAG, "percentage " + percentage);

            if (paramsObject.get("multiPage") != null) {
                String[] fileNameArr = fileName.split("\\##");
                for (int i = 0, fileNameArrLength = fileNameArr.length; i < fileNameArrLength; i++) {
                    // setBitmap entries are compared exactly to "true"; when one matches, the
                    // "isPageDiapo" parameter must be present, since it is split without a null
                    // check.
                    if ("true".equals(setBitmap.split("\\##")[i])) {

                        // Chooses the two-page combo bitmap when not in portrait, the page is not
                        // firstPage (unless the type is "doublePageWithDoublePageStart"), and it
                        // is not the last page of an odd page count. The last two clauses together
                        // exclude that case for either type. Example with firstPage 1, 11 pages,
                        // landscape, another type: page 1 and page 11 get a single bitmap, page 5
                        // a combo. With 12 pages, page 12 gets a combo.
                        if (target.getOrientation() != Configuration.ORIENTATION_PORTRAIT
                                && ((Integer.parseInt(pageNr.split("\\##")[i]) != firstPage + 0)
                                        || "doublePageWithDoublePageStart"
                                                .equals(target.getCatalogInfo().getCatalogType()))
                                && ((Integer.parseInt(pageNr.split("\\##")[i]) != target
                                        .getPages().size() + firstPage - 1)
                                        || "doublePageWithDoublePageStart"
                                                .equals(target.getCatalogInfo().getCatalogType())
                                        || (target.getCatalogInfo().getPagesNr() % 2 != 1))
                                && ((Integer.parseInt(pageNr.split("\\##")[i]) != target
                                        .getPages().size() + firstPage - 1)
                                        || !"doublePageWithDoublePageStart"
                                                .equals(target.getCatalogInfo().getCatalogType())
                                        || (target.getCatalogInfo().getPagesNr() % 2 != 1))) {
                            if ("1".equals(paramsObject.get("isPageDiapo").split("\\##")[i])) {
                                LogUtils.LOGD(TAG, "set bitmap diapo for page nr "
                                        + pageNr.split("\\##")[i]);
                                FileManager.setComboBitmapDiapo(
                                        Integer.parseInt(pageNr.split("\\##")[i]));
                            } else {
                                LogUtils.LOGD(TAG, "set bitmap for page nr "
                                        + pageNr.split("\\##")[i]);
                                FileManager.setComboBitmap(Integer.parseInt(pageNr.split("\\##")[i]));
                            }

                        } else {
                            // Single-page fallbacks in priority order: diapo bitmap, page bitmap
                            // when isPageJpg is "1", otherwise page 0.
                            if ("1".equals(paramsObject.get("isPageDiapo").split("\\##")[i])) {
                                LogUtils.LOGD(TAG, "set bitmap diapo for page nr "
                                        + pageNr.split("\\##")[i]);
                                FileManager.setBitmapDiapo(Integer.parseInt(pageNr.split("\\##")[i]));
                            } else if ("1".equals(paramsObject.get("isPageJpg").split("\\##")[i])) {
                                LogUtils.LOGD(TAG, "set bitmap for page nr "
                                        + pageNr.split("\\##")[i]);
                                FileManager.setBitmap(Integer.parseInt(pageNr.split("\\##")[i]));
                            } else {
                                LogUtils.LOGD(TAG, "set bitmap for page0 ");
                                FileManager.setPage0();
                            }
                        }
                    }
                }
            } else {
                // Same decision as the multi-page branch, applied to the plain parameter values.
                if ("true".equals(setBitmap)) {
                    if (target.getOrientation() != Configuration.ORIENTATION_PORTRAIT
                            && ((Integer.parseInt(pageNr) != firstPage + 0)
                                    || "doublePageWithDoublePageStart"
                                            .equals(target.getCatalogInfo().getCatalogType()))
                            && ((Integer.parseInt(pageNr) != target.getPages().size()
                                    + firstPage - 1)
                                    || "doublePageWithDoublePageStart"
                                            .equals(target.getCatalogInfo().getCatalogType())
                                    || (target.getCatalogInfo().getPagesNr() % 2 != 1))
                            && ((Integer.parseInt(pageNr) != target.getPages().size()
                                    + firstPage - 1)
                                    || !"doublePageWithDoublePageStart"
                                            .equals(target.getCatalogInfo().getCatalogType())
                                    || (target.getCatalogInfo().getPagesNr() % 2 != 1))) {
                        if ("1".equals(paramsObject.get("isPageDiapo"))) {
                            LogUtils.LOGD(TAG, "set bitmap diapo for page nr " + pageNr);
                            FileManager.setComboBitmapDiapo(Integer.parseInt(pageNr));
                        } else {
                            LogUtils.LOGD(TAG, "set bitmap for page nr " + pageNr);
                            FileManager.setComboBitmap(Integer.parseInt(pageNr));
                        }

                    } else {
                        if ("1".equals(paramsObject.get("isPageDiapo"))) {
                            LogUtils.LOGD(TAG, "set bitmap diapo for page nr " + pageNr);
                            FileManager.setBitmapDiapo(Integer.parseInt(pageNr));
                        } else if ("1".equals(paramsObject.get("isPageJpg"))) {
                            LogUtils.LOGD(TAG, "set bitmap for page nr " + pageNr);
                            FileManager.setBitmap(Integer.parseInt(pageNr));
                        } else {
                            LogUtils.LOGD(TAG, "set bitmap for page0 ");
                            FileManager.setPage0();
                        }
                    }
                }
            }
            // Reached whether or not the downloads succeeded; the action always ends here after
            // the bitmap step.
            endAndClearAction();
        }
    }
    /**
     * Downloads one URL into a temporary file beside the field file, then renames or deletes it.
     * The caller must set file first. The URL stays in the in-progress collection from the locked
     * check until the final removal.
     */
    void downloadFile(final String from,String to,String isPageJpg) {
        // Inserts "temp" before the part after the first dot: "page12.jpg" becomes
        // "page12temp.jpg". The name must contain a dot or indexing [1] throws.
        String catNameTemp = file.getName().split("\\.")[0]+"temp."+file.getName().split("\\.")[1];
        File tempFile = new File(folderPath, catNameTemp);
        LogUtils.LOGD(TAG, "file name "+file.getName());
        // Waiting, the existence check and adding the URL happen under one lock, so only one task
        // can claim a URL at a time.
        synchronized (target.getInProgress()) {
            while (target.getInProgress().contains(from)) {
                try {
                    // wait releases the lock during each pause so the owner can remove its URL;
                    // nothing here calls notify, so the 50 ms timeout drives each recheck.
                    target.getInProgress().wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If another task finished this file meanwhile, return before adding the URL, leaving
            // nothing to remove.
            if (file.isFile()) {
                return;
            }
            target.getInProgress().add(from);
        }

        page_succesfully_dwnd = 1;
        InputStream in = null;
        FileOutputStream fOut = null;
        try {
            // Static setting for all HttpURLConnection instances in the process; a redirect
            // response then fails the 200 check below.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(from)
                    .openConnection();
            con.setDoInput(true);
            // Applies only to connecting; reads have no timeout set here.
            con.setConnectTimeout(10000);
            con.connect();
            // Any status other than 200 becomes an IOException, so it is handled as a failed
            // download.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + con.getResponseCode());
            }
            long date = con.getLastModified();
            Date lastModifiedDate = new Date(date);
            LogUtils.LOGD(TAG, "last modified " + lastModifiedDate);
            in = con.getInputStream();
            fOut = new FileOutputStream(tempFile.getPath());
            byte[] b = new byte[4 * 1024];

            int read;
            int byteCount = 0;
            // Copies in 4 KB chunks until the stream reports end of data.
            while ((read = in.read(b)) != -1) {
                fOut.write(b, 0, read);
                byteCount += read;
            }
            fOut.flush();
            fOut.close();
        } catch (MalformedURLException e) {
            // Every exception type is handled the same way: mark the download failed and log the
            // stack trace.
            page_succesfully_dwnd = 0;
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            page_succesfully_dwnd = 0;
            e.printStackTrace();
        } catch (IOException e) {
            page_succesfully_dwnd = 0;
            e.printStackTrace();
        } catch (Exception e) {
            page_succesfully_dwnd = 0;
            e.printStackTrace();

        } finally {
            // Closes both streams on every path; closing fOut a second time after success has no
            // further effect.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only downloads flagged "1" count toward the catalog's downloaded-page total.
        if("1".equals(isPageJpg)){
            if(page_succesfully_dwnd == 1){
                // Locks the catalog so parallel tasks do not lose increments.
                synchronized (target) {
                    target.setPageDwnd(target.getPageDwnd() + 1);
                }
                // The final name appears only here, so another task's isFile check never sees a
                // partly written file.
                tempFile.renameTo(file);
            } else if(tempFile.isFile()) {
                LogUtils.LOGD(TAG, "delete file " + tempFile.getName());
                tempFile.delete();
            }
            percentage = (target.getPageDwnd() * 100 / target.getCatalogInfo().getPagesNr());
        } else {
            if(page_succesfully_dwnd == 1){
                tempFile.renameTo(file);
            } else if(tempFile.isFile()) {
                LogUtils.LOGD(TAG, "delete file " + tempFile.getName());
                tempFile.delete();
            }
        }
        // Releasing the URL lets waiting tasks continue; they then find the file or retry the
        // download.
        synchronized (target.getInProgress()) {
            target.getInProgress().remove(from);
        }
        LogUtils.LOGD(TAG, "finish download " + tempFile.getPath());
    }

    /**
     * Action-specific cleanup hook; here it only logs.
     */
    @Override
    protected void endAction() {
        LogUtils.LOGD(TAG, "end and clear action");
    }
}
