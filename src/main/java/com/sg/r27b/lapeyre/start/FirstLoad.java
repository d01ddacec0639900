/*
 * Runs the app's startup sequence on a background task. The task makes sure a parsed configuration
 * and the store and stock tables exist in the provider's database, using downloaded files when a
 * connection is available and bundled raw resources otherwise, and then it may fetch a dated
 * promotional picture. onCreate starts the task; doInBackground handles the config, then calls
 * downloadAndParseStores and then checkAndDownloadSecondload, and all three steps write the shared
 * download_status field. onPostExecute reads that status and the config row's version limits, then
 * shows an error, offers an update, or opens HomeActivity. A preferences flag keyed by the app's
 * version name marks the first launch of that version and forces a fresh config.
 */
package com.sg.r27b.lapeyre.start;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.widget.TextView;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.BuildMode;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.ConfigParser;
import com.sg.r27b.lapeyre.config.ConfigProvider;
import com.sg.r27b.lapeyre.homeview.HomeActivity;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirstLoad extends BaseActivity {
	private final String TAG = getClass().getSimpleName();
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	Context mContext;
	/**
	 * Stays null unless a secondloads row is active today; checkAndDownloadSecondload downloads a
	 * picture only when this is set.
	 */
	String urlLink= null;
	/**
	 * Replaced by a portrait or landscape name in the same step that sets urlLink, so the picture
	 * download never uses this default.
	 */
	String pictureName = "picturename.jpg";

	downloadConfig task;
	/**
	 * Set in onDestroy and checked first in onPostExecute, so a task that outlives the activity
	 * does not touch its views or start activities.
	 */
	boolean destroyed;

	public void onCreate(Bundle savedInstanceState) {
		mContext=this;
		// Window features must be requested before any content view is set, so this comes before
		// setContentView below.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE; the same preferences hold the per-version first-launch
		// flag read in doInBackground.
		app_preferences = mContext.getSharedPreferences("LapeyreConfigPrefs",
				0);

		setContentView(R.layout.load);

		// Create the package folder if not already existing
		UiUtils.createPackageFolder(mContext);

		// The null check keeps a second task from starting while one is already assigned to this
		// activity.
		if (task == null) {
			task = new downloadConfig();
			task.execute(mContext);
		}
	}

	/**
	 * Gets the provider object through a client for its authority and asks it to reset its
	 * database. The cast relies on the provider running in this app's process, because
	 * getLocalContentProvider returns the provider object only in that case. The client is
	 * released once the reset is done.
	 */
	void upgradeDatabase(ContentResolver resolver) {
		ContentProviderClient client = resolver.acquireContentProviderClient("com.sg.r27b.lapeyre.config.ConfigProvider");
		ConfigProvider provider = (ConfigProvider) client.getLocalContentProvider();
		provider.resetDatabase(mContext);
		client.release();
	}

	/**
	 * Returns the status from ConfigParser for the config file in the package folder. It returns
	 * DOWNLOAD_ERROR when the file is absent or when opening or parsing throws any exception.
	 */
	int parseConfig() {
		// Recreates the folder reference if the static field is unset, so the File below has a
		// parent directory.
		if(UiUtils.folder==null){
			UiUtils.createPackageFolder(mContext);
		}
		File configFile = new File(UiUtils.folder,
				mContext.getResources().getString(R.string.config));

		int parseResult;
		if (configFile.isFile()) {
			// In debug builds the raw file is dumped before parsing, to help inspect what was
			// downloaded.
			if (BuildMode.DEBUG) UiUtils.showFileContent(configFile);

			try {
				InputStream input_stream = configFile.toURI().toURL().openStream();
				parseResult = new ConfigParser().parse(input_stream, mContext);
			} catch (Exception e) {
				LogUtils.LOGD(TAG, " Parse Config XML error: ", e);
				parseResult = DOWNLOAD_ERROR;
			}
		} else {
			parseResult = DOWNLOAD_ERROR;
		}
		return parseResult;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// The saved flag is true when no task ran or it finished. That gives a new, unstarted task
		// here; a task still running at save time gives null.
		if (savedInstanceState.getBoolean("task_done"))
			task = new downloadConfig();
		else
			task = null;

	}

	protected void onSaveInstanceState(Bundle outState) {

		// A missing task counts as done, so only a task that is pending or running is saved as
		// false.
		if (task != null) {
			if (task.getStatus() != AsyncTask.Status.FINISHED)
				outState.putBoolean("task_done", false);
			else
				outState.putBoolean("task_done", true);
		} else
			outState.putBoolean("task_done", true);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	 /**
	  * Fields hold the version values, update link and delay read from the database. onPostExecute
	  * and the dialog buttons use them after the background work. download_status starts as
	  * success, and each step may overwrite it, so the last step that writes it decides the
	  * outcome shown.
	  */
	 class downloadConfig extends AsyncTask<Context, Integer, Void> {
		String updateLink;
		float minVersion;
		float currentVersion;
		int delay;
		int progress_value;
		Cursor configCursor;
		ContentResolver resolver;
		Cursor secondloadsCursor;
		int download_status = DOWNLOAD_SUCCES;
		
		@Override
        protected void onPreExecute() {
			
            super.onPreExecute();
        }        
		
		@Override
		protected Void doInBackground(Context... params) {
			// Publishes 0 as the first progress value; it rises to 1 once the config step
			// completes.
			publishProgress(progress_value);

			File fconfig = new File(UiUtils.folder,
					getResources().getString(R.string.config));
			
				// Falls back to "1.0" if the package lookup fails. The value becomes a key suffix:
				// version name 2.3 gives key "firstTimeInApplication2.3", so each new version name
				// starts out as a first launch.
				String app_version = "1.0";
				try {
					app_version = FirstLoad.this.getPackageManager().getPackageInfo(FirstLoad.this.mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e2) {
					e2.printStackTrace();
				}
				boolean firstTimeInApplication = app_preferences.getBoolean("firstTimeInApplication"+app_version, true);
			    if (firstTimeInApplication) {
				// Deleting both the config file and the provider's database forces the "no config" branch
				// below and a fresh copy.
				fconfig.delete();
				FirstLoad.this.mContext.deleteDatabase(ConfigProvider.DATABASE_NAME);					
			}
				
			resolver = getContentResolver();
			// A failing query is treated as a broken database: it is reset and queried once more.
			// A second failure is not caught here.
			try {
				configCursor = resolver.query(Uri.withAppendedPath(
						ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"), null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				upgradeDatabase(resolver);
				configCursor = resolver.query(Uri.withAppendedPath(
						ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"), null, null, null, null);
			}

			// Only whether the config table has a row matters, so the cursor is closed at once.
			boolean hasConfig = configCursor != null && configCursor.moveToFirst();
			if (configCursor != null) configCursor.close();
			if (hasConfig) {
				// An existing config is replaced only when UiUtils judges the local file stale and
				// a connection is present.
				if (UiUtils.hasToBeDownloaded(fconfig,
						FirstLoad.this.mContext)) {
					if (UiUtils.connectionAvailable(FirstLoad.this.mContext)) {
						LogUtils.LOGD(TAG,
								"case: old config + connexion - action: try to download config");
						fconfig.delete();

						download_status = UiUtils
								.staticDownload(getString(R.string.link_config),
										fconfig);

						// On a failed refresh the old database is kept, but the error status stays
						// set. Returning early skips the store and second-load steps, and
						// onPostExecute reports the error.
						if (download_status != DOWNLOAD_SUCCES) {
							LogUtils.LOGD(
									TAG,
									"case: old config + connexion - error on downloading config , action: keep old database");
							return null;
						} else {
							LogUtils.LOGD(
									TAG,
									"case: new config downloaded with succes , action: parse config + update database");
							
							// The database is reset before parsing so the new config fills empty
							// tables instead of adding to the old rows.
							upgradeDatabase(resolver);
							download_status = parseConfig();
						}
					} else {
						// No connection leaves download_status as success, so startup continues
						// with the stored config.
						LogUtils.LOGD(
								TAG,
								"case: no connexion to download new store file , action: no action on database");
					}

				} else {
					LogUtils.LOGD(TAG,
							"case: config up to date, action: no action on database");
				}

			} else {

				// No config database present.

				InputStream is;
				// Offline, the bundled raw config is copied into place. Online, the config is
				// downloaded, and the raw copy is used only if that download fails.
				if (!UiUtils.connectionAvailable(FirstLoad.this.mContext)) {
					LogUtils.LOGD(TAG,
							"case: no config + no connexion , action: use config offline");

					is = getResources().openRawResource(R.raw.config);
					download_status = UiUtils.copyFile(is, fconfig);

				} else {
					LogUtils.LOGD(TAG,
							"case: no config + connexion , action: try to download config");
					download_status = UiUtils
							.staticDownload(getString(R.string.link_config),
									fconfig);
					if (download_status != DOWNLOAD_SUCCES) {
						LogUtils.LOGD(
								TAG,
								"case: no config + connexion - error on downloading config, action: use config offline");

						is = getResources().openRawResource(R.raw.config);
						download_status = UiUtils.copyFile(is, fconfig);
					}
				}

				// Failure at this point means even the raw copy could not be written, so the task
				// stops with that status.
				if (download_status != DOWNLOAD_SUCCES) {
					LogUtils.LOGD(TAG,
							"case: error on coping offline config , action: no action");
					return null;
				} else {
					LogUtils.LOGD(
							TAG,
							"case: config successfully updated , action: parse config + update database");
					// On a first launch the database was already deleted above, so only the flag
					// is cleared. Otherwise the database is reset before parsing. The flag is
					// written only in this no-config branch.
					if(firstTimeInApplication){
					editor = app_preferences.edit();
					editor.putBoolean("firstTimeInApplication"+app_version, false);
					editor.commit();
				}else{
					upgradeDatabase(resolver);
				}
					// A failed parse does not stop the task; downloadAndParseStores may overwrite
					// this status.
					download_status = parseConfig();
				}
			}

			progress_value++;
			publishProgress(progress_value);
			
			downloadAndParseStores();				
			checkAndDownloadSecondload();

			return null;
		}

		
		/**
		 * Brings the store file and then the stock file up to date and parses them into the
		 * provider. Stock is fetched only after the store file succeeds, and it is parsed only if
		 * the store parse succeeds. The stock URL joins the config value for StockStoreXml, a
		 * slash and the stocks file name, so value A and name B give A/B.
		 */
		public void downloadAndParseStores() {
			InputStream is;

			String url = UiUtils
					.getLinkFromConfig(mContext,
							"MagasinsPath");
			String url2 = UiUtils
					.getLinkFromConfig(mContext,
							"StockStoreXml")+"/"+getResources().getString(R.string.stocks);
			
			LogUtils.LOGD(TAG, "Url store: " + url+" Url stock: "+url2);

			File fstore = new File(UiUtils.folder,
					getResources().getString(R.string.storefile_name));
			File fstock = new File(UiUtils.folder,
					getResources().getString(R.string.stocks));
			
			ContentResolver resolver = getContentResolver();
			Cursor storeCursor = null;

			// A query failure leaves the cursor null, which is handled the same as an empty store
			// table.
			try {
				storeCursor = resolver.query(Uri.withAppendedPath(
						ConfigProvider.ContentProviderHelper.CONTENT_URI, "stores"), null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (storeCursor != null && storeCursor.moveToFirst()) {
				// Store table is present.
				if (UiUtils.hasToBeDownloaded(fstore,
						FirstLoad.this.mContext)) {
					if (UiUtils.connectionAvailable(FirstLoad.this.mContext)) {
						LogUtils.LOGD(TAG,
								"case: old store + connexion - action: try to download store");

						fstore.delete();
						download_status = UiUtils
								.staticDownload(url,
										fstore);
						// The old table is kept, but the error status remains set and
						// onPostExecute will report it.
						if (download_status != DOWNLOAD_SUCCES) {
							LogUtils.LOGD(TAG,
									"case: old store + connexion - error on downloading store , action: keep old table");
						} else {
							LogUtils.LOGD(
									TAG,
									"case: new store downloaded with success , action: download stock, parse store + update table");

							// The old stock file is deleted only after a new store file has
							// arrived, so both files come from the same refresh.
							fstock.delete();
							LogUtils.LOGD(TAG,
										"case: old stock + connexion - action: try to download stock");
								download_status = UiUtils
										.staticDownload(url2,
												fstock);
								if (download_status != DOWNLOAD_SUCCES) {
									LogUtils.LOGD(TAG,
											"case: old stock + connexion - error on downloading stock , action: keep old table");
								} else {							

								download_status = UiUtils
										.parseStores(mContext);
								// Stock is parsed only when the store parse succeeded; otherwise
								// the store error is the final status.
								if (download_status == DOWNLOAD_SUCCES) {
									download_status = UiUtils
											.parseStock(mContext);
								}
								}
							}
					} else {
						LogUtils.LOGD(
								TAG,
								"case: no connexion to download new store file , action: no action on table");
					}

				} else {
					LogUtils.LOGD(TAG,
							"case: store up to date, action: no action on table");
				}

			} else {

				// No store table present.
				if (!UiUtils.connectionAvailable(FirstLoad.this.mContext)) {
					// Offline, both files come from raw resources, and stock is copied only if the
					// store copy succeeded.
					LogUtils.LOGD(TAG,
							"case: no store + no connexion , action: use store offline");

					is = getResources().openRawResource(R.raw.stores);
					download_status = UiUtils.copyFile(is, fstore);

					if (download_status == DOWNLOAD_SUCCES) {
						InputStream is2 = getResources().openRawResource(R.raw.stocks);
						download_status = UiUtils.copyFile(is2, fstock);
					}

				} else {
					LogUtils.LOGD(TAG,
							"case: no store + connexion , action: try to download store");
					// If the store download fails, both files fall back to raw copies. A failed
					// stock download after a good store download has no fallback and ends as an
					// error.
					download_status = UiUtils.staticDownload(url,
							fstore);
					if (download_status == DOWNLOAD_SUCCES) {
						LogUtils.LOGD(TAG,
								"case: no stock + connexion , action: try to download stock");
						download_status = UiUtils.staticDownload(url2, fstock);
					} else {
						LogUtils.LOGD(
								TAG,
								"case: no store + connexion - error on downloading store, action: use store offline");
						is = getResources().openRawResource(R.raw.stores);
						download_status = UiUtils.copyFile(is, fstore);

						if (download_status == DOWNLOAD_SUCCES) {
							InputStream is2 = getResources().openRawResource(R.raw.stocks);
							download_status = UiUtils.copyFile(is2, fstock);
						}
					}
				}

				if (download_status != DOWNLOAD_SUCCES) {
					LogUtils.LOGD(TAG,
							"case: error on copying offline store or stock, action: no action");
				} else {
					LogUtils.LOGD(
							TAG,
							"case: store and stock successfully updated, action: parse store + update table");

					download_status = UiUtils.parseStores(mContext);
					if (download_status == DOWNLOAD_SUCCES) {
						download_status = UiUtils.parseStock(mContext);
					}
				}
			}
			// Closed only here because the cursor was read just for the check on whether the table
			// has rows.
			if (storeCursor != null) storeCursor.close();
		}
		
		
		/**
		 * Reads the config row again, then scans every secondloads row. A row whose date range
		 * contains the current time sets urlLink, pictureName and delay. A later active row
		 * overrides an earlier one, so the last active row wins. If a link was set, the picture is
		 * downloaded when its cached copy is older than the config's cache delay.
		 */
		@SuppressLint("NewApi")
		private void checkAndDownloadSecondload() {			
			try {
				configCursor = resolver.query(Uri.withAppendedPath(
						ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"), null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				configCursor = null;
			}
			if (configCursor != null && configCursor.moveToFirst()) {

				minVersion=Float.parseFloat(configCursor.getString(configCursor.getColumnIndex("minVersion")));	
				currentVersion=Float.parseFloat(configCursor.getString(configCursor.getColumnIndex("currentVersion")));
				updateLink=configCursor.getString(configCursor.getColumnIndex("updateLink"));
				
				Date d = new Date();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Both dates start as now. If a row's date fails to parse, the previous value
				// stays: on the first row that is now itself, and d.after(d) is false, so that row
				// is skipped.
				Date startDate=d;
				Date endDate=d;
				secondloadsCursor = resolver.query(Uri.withAppendedPath(
						ConfigProvider.ContentProviderHelper.CONTENT_URI, "secondloads"), null, null, null, null);
				if (secondloadsCursor.moveToFirst()) {	
					do {
					String inputDate = secondloadsCursor.getString(secondloadsCursor.getColumnIndex("startDate"));		
					try {
						startDate = df.parse(inputDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					 inputDate = secondloadsCursor.getString(secondloadsCursor.getColumnIndex("endDate"));		
					try {
						endDate = df.parse(inputDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int width=0;
					int height=0;
					Configuration myConfig=new Configuration();
					myConfig.setToDefaults();
					myConfig =	mContext.getResources().getConfiguration();					

					// Both comparisons are strict, and parsed dates are midnight. A row whose
					// start and end are both today is never active, because its end lies before
					// the current time.
					if (d.after(startDate) && d.before(endDate))
					{
						// From API 13, the size in pixels is dp times density, so 360 dp at
						// density 2.0 gives 720. Older devices read the display size instead,
						// using getWidth and getHeight when getSize is missing.
						if (Build.VERSION.SDK_INT > 12){
							width = (int) ((myConfig.screenWidthDp) * getResources().getDisplayMetrics().density);
							height = (int) ((myConfig.screenHeightDp) * getResources().getDisplayMetrics().density);
						} 
						else {
							Display display = getWindowManager().getDefaultDisplay();
							Point size = new Point();
							
							try {
				                display.getSize(size);
				            } catch (NoSuchMethodError e){
				                size.x = display.getWidth();
				                size.y = display.getHeight();
				            }
							
							width=size.x;
							height=size.y;
						}				
						// The row's url is followed by the config's secondload_name format string,
						// filled with the row's img value, the width and the height.
						urlLink=secondloadsCursor.getString(secondloadsCursor.getColumnIndex("url"))+
								String.format(UiUtils.getLinkFromConfig(mContext,"secondload_name"),secondloadsCursor.getString(secondloadsCursor.getColumnIndex("img")),width,height);					
						// Portrait and landscape use separate file names, so each orientation
						// keeps its own cached picture.
						int orientation = FirstLoad.this.getResources().getConfiguration().orientation; 
						if (orientation == Configuration.ORIENTATION_PORTRAIT) {
							pictureName = "secondloadP.jpg";

						}
						else {
							pictureName = "secondloadL.jpg";
						}
						delay = Integer.parseInt(secondloadsCursor.getString(secondloadsCursor.getColumnIndex("delay")));
					}
					} while (secondloadsCursor.moveToNext());
				}
				secondloadsCursor.close();
				
				if (urlLink!=null){
					LogUtils.LOGE(TAG, "link secondload: " + urlLink);
					File f = new File(UiUtils.folder,pictureName);
					// The cache delay is read from the config cursor, which is why that cursor is
					// closed only afterwards.
					int cacheDelay = UiUtils.getCacheDelay(configCursor);
					if (UiUtils.hasToBeDownloaded(f, cacheDelay)) {
						UiUtils.staticDownload(urlLink, f);
					}
				}
				
				configCursor.close();

		}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (destroyed) return;

			// Each error status gets its own message and display time. Alerts are skipped when the
			// activity is already finishing.
			if (download_status == DOWNLOAD_ERROR && !isFinishing()) {
				UiUtils.showAlertAndFinish(mContext, R.string.no_server, 2000);
			}

			if (download_status == NOCONNECTION_ERROR && !isFinishing()) {
				UiUtils.showAlertAndFinish(mContext, R.string.no_connexion, 2500);
				
			}
			if (download_status == DOWNLOAD_SUCCES) {	
				
				// The integer versionCode is compared with the float limits from config, so a
				// versionCode of 12 against a minVersion of 13.0 is blocked. If no config row is
				// found, the limits keep the values read in checkAndDownloadSecondload, or 0 if
				// none were read.
				float appVersion = 1;
				try {
					appVersion = FirstLoad.this.getPackageManager().getPackageInfo(FirstLoad.this.mContext.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				LogUtils.LOGE("APP VERSION IS", ""+appVersion);
				
				try {
					configCursor = resolver.query(Uri.withAppendedPath(
							ConfigProvider.ContentProviderHelper.CONTENT_URI, "config"), null, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
					configCursor = null;
				}
				if (configCursor != null && configCursor.moveToFirst()) {

					minVersion=Float.parseFloat(configCursor.getString(configCursor.getColumnIndex("minVersion")));	
					currentVersion=Float.parseFloat(configCursor.getString(configCursor.getColumnIndex("currentVersion")));
					updateLink=configCursor.getString(configCursor.getColumnIndex("updateLink"));
					configCursor.close();
				}
				
				if (appVersion < minVersion) {	
					if (!isFinishing()) {
						UiUtils.showAlertAndFinish(mContext, R.string.text_minversion, 2500);
					}

					// The error layout replaces the loading screen behind the alert, so the
					// message stays visible while the activity finishes.
					setContentView(R.layout.error_message);
					TextView tv = (TextView)findViewById(R.id.tv_message);
					tv.setText(getString(R.string.text_minversion));
				
				} else if (appVersion < currentVersion) {
					
					// An app version that meets the minimum but is below the current one gets a
					// choice. OK opens updateLink in a viewing activity and finishes; No moves on
					// to SecondLoad with the delay from the active secondloads row.
					AlertDialog.Builder builderW = new AlertDialog.Builder(FirstLoad.this);
					builderW.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							
							Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					        marketLaunch.setData(Uri.parse(updateLink));
					        startActivity(marketLaunch);
							finish();
						}
					});
					// Declining continues to Start instead of HomeActivity, through the second-load
					// picture for its delay.
					builderW.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								
								Intent intent = new Intent(FirstLoad.this, SecondLoad.class);
								intent.putExtra("delay", delay);
								startActivity(intent);
								overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
								finish();
							}
						});
					builderW.setMessage(getResources().getString(R.string.text_minversion)).create().show();
				
				} else {
					// An app version that meets both limits goes straight to HomeActivity.
					Intent intent = new Intent(mContext, HomeActivity.class);					

					startActivity(intent);
					// Called right after startActivity so the switch happens with no visible
					// animation.
					overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
					finish();
				}

			}			
		}
				
	}
}
