/*
 * Activity that shows one full-size image in a zoomable view, caching it in the app's external
 * files folder. onCreate builds the URL from the image_link extra plus the image name for the
 * current orientation, then starts Down_zoompic. That task prepares the folder and the target file
 * on the UI thread. In the background it checks that the file stays inside that folder, then
 * downloads it or reuses the cached copy. Back on the UI thread it shows an alert or decodes the
 * file into the image view. The folder and f fields are shared between those steps.
 */
package com.sg.r27b.lapeyre.services;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.LogUtils;
import com.sg.r27b.lapeyre.utils.TouchImageView;
import com.sg.r27b.lapeyre.utils.UiUtils;

import java.io.File;
import java.io.IOException;

public class ServiceDetail extends BaseActivity {
	ProgressBar progressBar;
	TouchImageView im;
	File folder, f;
	String image_link;
	String image_name = "";
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.service_zoom);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		try {
			final Bundle bundle = getIntent().getExtras();
			this.image_link = bundle.getString("image_link");
			final int orient = this.mContext.getResources().getConfiguration().orientation;
			if (orient == Configuration.ORIENTATION_PORTRAIT) {
				this.image_name = bundle.getString("image_name_port");
			} else {
				this.image_name = bundle.getString("image_name_land");
			}
		} catch (final Exception e) {
			this.image_link = "";
			this.image_name = "";
		}

		// When reading the extras throws, the catch leaves both parts empty, so the URL becomes an
		// empty string.
		this.image_link = this.image_link + this.image_name;
		LogUtils.LOGD("ServiceDetail", this.image_link);

		final Down_zoompic zp = new Down_zoompic();
		zp.execute(mContext);
	}

	/**
	 * Canonical paths resolve .. segments, and the added separator stops a sibling such as files2
	 * from matching a base of files. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(final File base, final File file) {
		try {
			final String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (final IOException e) {
			return false;
		}
	}

	private class Down_zoompic extends AsyncTask<Context, Integer, Void> {
		Boolean conn;
		int download_status = DOWNLOAD_SUCCES;

		@Override
		protected void onPreExecute() {
			this.conn = UiUtils.connectionAvailable(mContext);
			progressBar.setVisibility(View.VISIBLE);
			// mkdirs leaves an existing folder untouched. f is built here from the orientation's
			// image name and read later by doInBackground.
			folder = new File(mContext.getExternalFilesDir(null) + "/");
			folder.mkdirs();
			f = new File(folder, image_name);
		}

		@Override
		protected Void doInBackground(Context... params) {
			// A name such as ../x resolves outside folder and is rejected before any read or
			// download.
			if (!isInsideFolder(folder, f)) {
				LogUtils.LOGD("ServiceDetail", "invalid file name");
				this.download_status = DOWNLOAD_ERROR;
				return null;
			}
			// download du fichier
			if (!this.conn) {
				// When offline, a non-empty cached file keeps the default DOWNLOAD_SUCCES status
				// and is shown even if it is stale.
				if (f.length() == 0) {
					LogUtils.LOGD("ServiceDetail", "no conn, no file");
					this.download_status = NOCONNECTION_ERROR;
				} else {
					LogUtils.LOGD("ServiceDetail", "no conn, but old file");
				}
			} else {
				// download si le fichier est plus ancien que cacheDelay
				int cachedelay;
				try {
					// cacheDelay is in seconds; a value that does not parse falls back to 3600.
					cachedelay = Integer.parseInt(UiUtils.getValueFromConfig(mContext, "cacheDelay"));
				} catch (final NumberFormatException e1) {
					cachedelay = 3600; // 1 heure par défaut
					e1.printStackTrace();
				}

				// The 1000L keeps the product in long arithmetic, so 3600 seconds gives 3,600,000
				// ms.
				final Long MAXFILEAGE = cachedelay * 1000L;

				final Long lastmodified = f.lastModified();
				final Long currentTime = System.currentTimeMillis();
				// A missing file has lastModified 0 and so counts as expired. A file written at
				// time t with a 3600 s delay is fetched again once the current time passes t +
				// 3,600,000 ms.
				if (lastmodified + MAXFILEAGE < currentTime) {
					LogUtils.LOGD("ServiceDetail", "download image");
					UiUtils.staticDownload(image_link, f);
				} else {
					LogUtils.LOGD("ServiceDetail", "no need to download image");
				}

				// This check runs after any download attempt, so an empty or missing file is
				// reported as DOWNLOAD_ERROR.
				if (f.length() == 0) {
					LogUtils.LOGD("ServiceDetail", "file length 0");
					this.download_status = DOWNLOAD_ERROR;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);

			if (this.download_status == DOWNLOAD_ERROR) {
				UiUtils.showAlert(mContext, mContext.getString(R.string.no_server));
			}

			if (this.download_status == NOCONNECTION_ERROR) {
				UiUtils.showAlert(mContext, mContext.getString(R.string.no_connexion));
			}

			if (this.download_status == DOWNLOAD_SUCCES) {
				Bitmap bm = null;
				try {
					// decodeFile returns null for data it cannot decode, and an OutOfMemoryError
					// also leaves bm null; setImageBitmap then receives null.
					bm = BitmapFactory.decodeFile(f.getAbsolutePath());
				} catch (final OutOfMemoryError e) {
					im = null;
					bm = null;
					System.gc();
					e.printStackTrace();
				}

				im = (TouchImageView) findViewById(R.id.zoomimagenew);
				im.setImageBitmap(bm);
			}
		}
	}
}
