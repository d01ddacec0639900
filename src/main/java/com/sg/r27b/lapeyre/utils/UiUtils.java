/*
 * Static helpers for the app's screens. It shows Crouton and dialog alerts, manages a private
 * files folder, reads rows from ConfigProvider's links, tasks, stores and config tables, and
 * checks file age. It also downloads a URL into a file and parses the stores and stock files kept
 * in that folder. The static folder must be set by createPackageFolder before any file path is
 * built on it; parseStores and parseStock do this themselves when it is still null. The download,
 * copy and parse methods report through the int codes below, with the parse methods passing on
 * their parser's own result on success.
 */
package com.sg.r27b.lapeyre.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrano.catalog.CatalogFragment;
import com.sg.r27b.lapeyre.BuildMode;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.catalog.lists.LoadCatalogue;
import com.sg.r27b.lapeyre.config.ConfigProvider;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.stores.StoreItemNew;
import com.sg.r27b.lapeyre.stores.StoreParser;
import com.sg.r27b.lapeyre.stores.StoreStockParser;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Provides simple ui and system utilities (helpers) for fragments.
 */
public class UiUtils {
	/**
	 * Passed to LogUtils, which adds its prefix: "UiUtils" is 7 chars, within the 15 left after
	 * the 8-char prefix, so it is not truncated.
	 */
	public static final String TAG = UiUtils.class.getSimpleName();

    /**
     * Null until createPackageFolder runs; the parse methods build their file paths on it.
     */
    public static File folder;
    static File configFile;
    static File stockFile;
    static File storesFile;
    /**
     * Holds a directory path: the app data directory plus "/files", or an external storage path if
     * the package lookup fails.
     */
    static String packageName;
    public static String screenSize;

    /**
     * Plain int status codes returned by staticDownload and copyFile, and by the parse methods
     * when the file is absent or parsing throws.
     */
    public static int DOWNLOAD_ERROR = 0;
    public static int DOWNLOAD_SUCCES = 1;
    public static int NOCONNECTION_ERROR = 2;

    @SuppressLint("ResourceAsColor")
    public static void showAlert(final Context context, final int stringID) {
        Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_alert).build();
        Crouton.makeText((Activity) context, stringID, CUSTOM).show();
    }

    @SuppressLint("ResourceAsColor")
    public static void showAlert(final Context context, final String string) {
        Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_alert).build();
        Crouton.makeText((Activity) context, string, CUSTOM).show();
    }

    @SuppressLint("ResourceAsColor")
    public static void showAlertConfirm(final Context context, final int stringID) {
        Style CUSTOM = new Style.Builder().setBackgroundColor(R.color.bkg_crouton_confirm).build();
        Crouton.makeText((Activity) context, stringID, CUSTOM).show();
    }

    @SuppressLint("ResourceAsColor")
    public static void showAlertAndFinish(final Context context, final int stringID, final int duration) {
        final LifecycleCallback myCallback = new LifecycleCallback() {
            @Override
            public void onDisplayed() {
            }

            @Override
            public void onRemoved() {
                ((Activity) context).finish();
            }
        };
        // The duration is applied through a Crouton Configuration attached to the Style, not to
        // the Crouton itself.
        Configuration myConfig = new Configuration.Builder()
                .setDuration(duration)
                .build();
        Style CUSTOM = new Style.Builder().setConfiguration(myConfig).setBackgroundColor(R.color.bkg_crouton_alert)
                .build();
        Crouton toShow = Crouton.makeText((Activity) context, stringID, CUSTOM);
        toShow.setLifecycleCallback(myCallback);
        toShow.show();
    }

    public static boolean connectionAvailable(final Context mContext) {

        return com.obrano.utils.UiUtils.connectionAvailable(mContext);
    }

    public static void checkSize(final Context mcontext) {

        com.obrano.utils.UiUtils.checkSize(mcontext);
    }

    /**
     * Creates the folder if needed and drops an empty .nomedia file in it so Android's media
     * scanner skips its contents. Repeat calls are harmless: mkdirs and createNewFile leave an
     * existing folder or file in place.
     */
    public static void createPackageFolder(final Context mContext) {

        try {
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.dataDir + "/files";
        } catch (PackageManager.NameNotFoundException e1) {
            // Fallback only when the app's own package cannot be found; the path is then external
            // storage plus the app name.
            packageName = Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name);
            e1.printStackTrace();
        }
        folder = new File(packageName);
        folder.mkdirs();
        File f = new File(folder, ".nomedia");
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns DOWNLOAD_ERROR without downloading when the stores file is not on disk. Otherwise it
     * returns StoreParser's result, or DOWNLOAD_ERROR if opening or parsing throws anything. In
     * debug builds the whole file is logged first.
     */
    public static int parseStores(final Context mContext) {
        if (folder == null)
            createPackageFolder(mContext);
        // The file name comes from a string resource, so it must match the name used when the file
        // was saved.
        storesFile = new File(folder, mContext.getResources().getString(R.string.storefile_name));
        if (storesFile.isFile()) {
            if (BuildMode.DEBUG)
                showFileContent(storesFile);
            try {
                return new StoreParser().parse(storesFile.toURI().toURL().openStream(), mContext);
            } catch (Exception e) {
                LogUtils.LOGD(TAG, " Parse Config XML error: ", e);
                return DOWNLOAD_ERROR;
            }
        }
        return DOWNLOAD_ERROR;
    }

    /**
     * Mirrors parseStores for the stock file. Note that StoreStockParser takes the context first
     * and the stream second, the reverse of StoreParser.
     */
    public static int parseStock(final Context mContext) {
        if (folder == null)
            createPackageFolder(mContext);
        stockFile = new File(folder, mContext.getResources().getString(R.string.stocks));
        if (stockFile.isFile()) {
            if (BuildMode.DEBUG)
                showFileContent(stockFile);
            try {
                return new StoreStockParser().parse(mContext, stockFile.toURI().toURL().openStream());
            } catch (Exception e) {
                LogUtils.LOGD(TAG, " Parse Config XML error: ", e);
                return DOWNLOAD_ERROR;
            }
        }
        return DOWNLOAD_ERROR;
    }

    /**
     * Reads the file line by line, restoring the newlines that readLine strips, and logs it
     * through LogUtils. Only debug builds print it. An IOException is swallowed, so whatever was
     * read before the error is still logged.
     */
    public static void showFileContent(File f) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }

        LogUtils.LOGD(TAG, "content of file " + f.getName() + " : " + text);
    }

    /**
     * The name is used as a LIKE pattern, so any % or _ in it acts as a wildcard. Only the url
     * column of the first matching row is returned; null if no row matches.
     */
    public static String getLinkFromConfig(final Context mContext, final String linkName) {
        String urlString = null;
        Cursor linksCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "links"),
                null, "name LIKE ? ",
                new String[]{linkName}, null);

        if (linksCursor.moveToFirst()) {
            urlString = linksCursor.getString(linksCursor.getColumnIndex("url"));
        }
        linksCursor.close();
        return urlString;
    }

    /**
     * The argument is matched against the type column, and only the first matching row becomes a
     * TaskItem; null if none matches.
     */
    public static TaskItem getTaskFromConfig(final Context mContext, String idTask) {
        TaskItem taskItem = null;
        Cursor tasksCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "tasks"),
                null, "type LIKE ? ",
                new String[]{idTask}, null);

        if (tasksCursor.moveToFirst()) {
            taskItem = TaskItem.getTaskFromCursor(tasksCursor);
        }
        tasksCursor.close();
        return taskItem;
    }

    /**
     * Matches on the code column and builds the store with a null location; null if no row
     * matches.
     */
    public static StoreItemNew getStoreFromConfig(final Context mContext, String idStore) {
        StoreItemNew item = null;
        Cursor storesCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"),
                null, "code LIKE ? ",
                new String[]{idStore}, null);

        if (storesCursor.moveToFirst()) {
            item = StoreItemNew.getStoreFromCursor(storesCursor, null);
        }
        storesCursor.close();
        return item;
    }

    /**
     * Loads every task and filters in memory, comparing type to each row's user type
     * case-insensitively. type must not be null because it is the receiver of equalsIgnoreCase.
     * Each row is logged at error level whatever BuildMode.DEBUG says.
     */
    public static ArrayList<TaskItem> getAllTasksFromConfig(final Context mContext,final  String type) {
        Cursor tasksCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "tasks"),
                null, null,
                null, null);
        TaskItem temp;
        ArrayList<TaskItem> groupList = new ArrayList<TaskItem>();
        if (tasksCursor.moveToFirst()) {
            do {
                temp = TaskItem.getTaskFromCursor(tasksCursor);
                Log.e("TASK " + temp.getTitle(), "TYPE " + temp.getUserType());
                if (type.equalsIgnoreCase(temp.getUserType())) {
                    groupList.add(temp);
                }
            } while (tasksCursor.moveToNext());
        }
        tasksCursor.close();
        return groupList;
    }

    /**
     * Filters on each task's type rather than its user type; here the row's type is the receiver,
     * so it must not be null.
     */
    public static ArrayList<TaskItem> getAllSubTasksFromConfig(final Context mContext, String type) {
        Cursor tasksCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "tasks"),
                null, null,
                null, null);
        TaskItem temp;
        ArrayList<TaskItem> groupList = new ArrayList<TaskItem>();
        if (tasksCursor.moveToFirst()) {
            do {
                temp = TaskItem.getTaskFromCursor(tasksCursor);
                if (temp.getType().equalsIgnoreCase(type)) {
                    groupList.add(TaskItem.getTaskFromCursor(tasksCursor));
                }
            } while (tasksCursor.moveToNext());
        }
        tasksCursor.close();
        return groupList;
    }

    /**
     * Returns every store row, handing the same location to each item built from the cursor.
     */
    public static ArrayList<StoreItemNew> getAllStoresFromConfig(final Context mContext, Location mLocation) {
        Cursor storesCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"),
                null, null,
                null, null);
        ArrayList<StoreItemNew> groupList = new ArrayList<StoreItemNew>();
        if (storesCursor.moveToFirst()) {
            do {
                groupList.add(StoreItemNew.getStoreFromCursor(storesCursor, mLocation));
            } while (storesCursor.moveToNext());
        }
        storesCursor.close();
        return groupList;
    }

    /**
     * The cursor must already sit on a row. A missing cacheDelay column, a null value or
     * non-numeric text all end in a caught exception and a result of 0; for example "3600" gives
     * 3600.
     */
    public static int getCacheDelay(Cursor c) {
        int cacheDelay = 0;
        try {
            cacheDelay = Integer.parseInt(c.getString(c.getColumnIndex("cacheDelay")));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheDelay;
    }

    /**
     * Reads the column named by keyConfig from the first config row. If the table is empty or the
     * column does not exist, the caught exception leaves the result as "".
     */
    public static String getValueFromConfig(final Context mContext, String keyConfig) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor configCursor = resolver.query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"),
                null, null,
                null, null);
        String urlString = "";
        try {
            configCursor.moveToFirst();
            urlString = configCursor.getString(configCursor.getColumnIndex(keyConfig));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        configCursor.close();
        return urlString;
    }

    /**
     * Returns false whenever the config table has no row, even if the file is missing. With a row,
     * a missing file means true. Otherwise the cache delay in seconds becomes milliseconds: 3600
     * gives 3,600,000, so a file modified two hours ago is stale and yields true. A delay of 0
     * marks any file older than the current millisecond as stale.
     */
    public static boolean hasToBeDownloaded(File f, final Context mContext) {
        Cursor configCursor = mContext.getContentResolver().query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"),
                null, null,
                null, null);
        if (configCursor.moveToFirst()) {
            int cachedelay = getCacheDelay(configCursor);
            if (!f.isFile()) {
                configCursor.close();
                return true;
            }
            Long MAXFILEAGE = (long) cachedelay * 1000;
            Long lastmodified = f.lastModified();
            Long currentTime = System.currentTimeMillis();
            if (lastmodified + MAXFILEAGE < currentTime) {
                configCursor.close();
                return true;
            }

        }

        configCursor.close();
        return false;
    }

    /**
     * Same age test with a delay in seconds supplied by the caller; a missing file always yields
     * true.
     */
    public static boolean hasToBeDownloaded(File f, int cachedelay) {
        boolean result = true;
        if (f.isFile()) {
            Long MAXFILEAGE = (long) cachedelay * 1000;
            Long lastmodified = f.lastModified();
            Long currentTime = System.currentTimeMillis();
            if (lastmodified + MAXFILEAGE < currentTime) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Every failure, including a bad URL, the connect timeout or an HTTP error status that makes
     * getInputStream throw, is reported as DOWNLOAD_ERROR. Only the connect phase has a 10-second
     * timeout. The URL is logged at error level even in release builds.
     */
    public static int staticDownload(final String url, final File file) {
        HttpURLConnection urlConn = null;
        try {
            InputStream inputStream;
            Log.e("URL IS:", url);
            URL parsedUrl = new URL(url);
            urlConn = (HttpURLConnection) parsedUrl.openConnection();
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(10000);
            urlConn.connect();

            inputStream = urlConn.getInputStream();
            if (copyFile(inputStream, file) != DOWNLOAD_SUCCES) {
                return DOWNLOAD_ERROR;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return DOWNLOAD_ERROR;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return DOWNLOAD_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            return DOWNLOAD_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            return DOWNLOAD_ERROR;
        } finally {
            // Disconnect runs on success and on every error return, freeing the connection
            // whichever path is taken.
            if (urlConn != null)
                urlConn.disconnect();
        }
        return DOWNLOAD_SUCCES;

    }

    /**
     * destFile is created or truncated, then filled in 1 KB chunks. On an I/O error a partial file
     * may remain and DOWNLOAD_ERROR is returned. in is closed in both cases.
     */
    public static int copyFile(InputStream in, File destFile) {
        FileOutputStream out = null;
        byte[] buffer = new byte[1024];
        int read;
        try {
            out = new FileOutputStream(destFile);

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // out stays null when the FileOutputStream could not be created, so it is closed only
            // if it was opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return DOWNLOAD_ERROR;
        }
        return DOWNLOAD_SUCCES;
    }

    public static boolean isRealTablet(final Context context) {
        return com.obrano.utils.UiUtils.isRealTablet(context);
    }

    public static boolean isTablet(final Context context) {
        return com.obrano.utils.UiUtils.isTablet(context);
    }

    /**
     * Static CatalogFragment state is cleared and its tasks stopped before a new LoadCatalogue
     * task is built, so that state is reset before the new catalogue loads. The progress bar is
     * handed to that task.
     */
    public static void loadModuleCatalog(final String ktaDesc, final String ktaUrl, final Context context, final ProgressBar progress, int startupPage) {
        CatalogFragment.clearVariablesAndStopTasks();
        LogUtils.LOGD(TAG, "catalog url " + ktaUrl);
        LoadCatalogue task = new LoadCatalogue(context, startupPage, ktaDesc, ktaUrl, progress);
        task.execute();
    }

    /**
     * Reads "current_user_type" from the LapeyreConfigPrefs preferences. A missing value counts as
     * "normal", and only an exact, case-sensitive "pro" returns true.
     */
    public static boolean isLoggedLikePro(Context mContext) {
        String type_account = mContext.getSharedPreferences("LapeyreConfigPrefs", Context.MODE_PRIVATE).getString("current_user_type", "normal");
        if ("pro".equals(type_account)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a cancelable dialog with a fixed title. The positive button cancels it, and no
     * negative button text is set.
     */
    public static void showAlert(Activity activ, String message) {
        new MaterialDialog.Builder(activ)
                .title("Espace PRO")
                .cancelable(true)
                .content(message)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.app_theme)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Collects the tasks whose menu column is 1 and orders them by their tag read as an integer.
     */
    public static ArrayList<TaskItem> createGroupList(final Context mContext) {
        ArrayList<TaskItem> groupList = new ArrayList<TaskItem>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(Uri.withAppendedPath(ConfigProvider.ContentProviderHelper.CONTENT_URI, "tasks"),
                null,
                "menu = 1 ",
                null,
                null);
        if (c.moveToFirst()) {
            do {
                groupList.add(TaskItem.getTaskFromCursor(c));
            } while (c.moveToNext());
        }
        c.close();
        // Sort by numeric tag; unparsable tags count as 0
        Collections.sort(groupList, new Comparator<TaskItem>() {
            @Override
            public int compare(TaskItem t1, TaskItem t2) {
                int compare0 = 0;
                try {
                    compare0 = Integer.parseInt(t1.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int compare1 = 0;
                try {
                    compare1 = Integer.parseInt(t2.getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Compares explicitly rather than subtracting, which cannot overflow. With tags
                // "10", "2" and "x" the order becomes x (0), 2, 10, where a string sort would put
                // "10" before "2". Collections.sort is stable, so equal tags keep cursor order.
                return compare0 < compare1 ? -1 : (compare0 == compare1 ? 0 : 1);
            }
        });

        return groupList;
    }
}
