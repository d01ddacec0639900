/*
 * Shows one store's detail sheet as a panel that slides up over a transparent window and slides
 * back down before closing. onCreate looks the store up by the "storeId" extra and loads its photo
 * through the shared Volley image loader. It fills each info row from StoreItemNew, hides rows
 * whose value is an empty string, and wires the call, share and route buttons; the optional
 * "keyLocation" extra and the store's coordinates, held as a GeoPoint, feed the route link. On
 * tablets the panel is a third of the screen wide in landscape and full width in portrait, and
 * onConfigurationChanged keeps that rule and restarts the activity when one opened in portrait
 * turns to landscape. Back, the toolbar arrow and a tap on the empty area all go through
 * onBackPressed, so the slide-out runs before the activity finishes.
 */
package com.sg.r27b.lapeyre.stores;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.maps.GeoPoint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.sg.r27b.lapeyre.BaseActivity;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

public class StoreDetailActivity extends BaseActivity {
	Context mContext;
	StoreItemNew store;
	/**
	 * Rebuilt before each dialog (missing SIM, missing location) and shared by the listeners, so
	 * the builder assigned last is the one in use.
	 */
	public AlertDialog.Builder builderW;
	TextView telephone, hours, address, title;
	Toolbar toolbar;
	ImageView getDirections, photo;
	RelativeLayout listContainer;
	FrameLayout emptyFrame;
	TextView shareStore, makeCall;
	/**
	 * Route link built in the itinerary listener; kept as a field so the no-location dialog's OK
	 * callback, which runs later, can read it.
	 */
	String uri;
	String storeId;
	
	 /**
	  * Set in onCreate when a tablet opens in portrait; onConfigurationChanged reads it to restart
	  * the activity once the device turns to landscape.
	  */
	 private boolean fromP=false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent window background (ARGB 0), so the previous screen stays visible around the
		// sliding panel and behind the empty frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mContext = this;
		Bundle b = getIntent().getExtras();
		// The caller must supply "storeId"; the store itself is then read from the app
		// configuration, not from the intent.
		storeId = b.getString("storeId");
		store = UiUtils.getStoreFromConfig(mContext, storeId);
		Bundle extras = getIntent().getExtras();
		// May be null when no location was passed; the itinerary listener then falls back to a
		// store-to-store link after a warning dialog.
		Location location = extras.getParcelable("keyLocation");
		// Coordinates become whole microdegrees here and are read back later by dividing by 1e6.
		GeoPoint geoPoint = getPoint(store.getGpslat(), store.getGpslong());
		setContentView(R.layout.store_detail_new);
		listContainer = (RelativeLayout) findViewById(R.id.list_container);
		photo=(ImageView)findViewById(R.id.imageView1);
		ImageLoader loader = VolleySingleton.getInstance(mContext)
				.getImageLoader();
		// The photo URL is the configured stores path plus an image name from resources;
		// image_holder appears if loading fails, and no placeholder is set while it loads (default
		// 0).
		loader.get(UiUtils.getLinkFromConfig(mContext, "StoresPath")
				+ getResources().getString(R.string.store_img_name),
				ImageLoader.getImageListener(photo, 0, R.drawable.image_holder));
		builderW = new AlertDialog.Builder(this);
		TextView storeName = (TextView) findViewById(R.id.title_text);
		TextView adress1 = (TextView) findViewById(R.id.adress1);
		TextView adress2 = (TextView) findViewById(R.id.adress2);
		ImageView arrow_accueil = (ImageView) findViewById(R.id.accueil_arrow);
		TextView label_tel = (TextView) findViewById(R.id.accueil);
		TextView tel = (TextView) findViewById(R.id.accueil_info);
		TextView label_fax = (TextView) findViewById(R.id.fax);
		TextView fax = (TextView) findViewById(R.id.fax_info);
		TextView label_sav = (TextView) findViewById(R.id.sav);
		TextView sav = (TextView) findViewById(R.id.sav_info);
		shareStore = (TextView) findViewById(R.id.share);
		makeCall = (TextView) findViewById(R.id.telephone);
		ImageView arrow_venirEnVoiture = (ImageView) findViewById(R.id.venir_en_voiture_arrow);
		TextView label_venirEnVoiture = (TextView) findViewById(R.id.venir_en_voiture);
		TextView venirEnVoiture = (TextView) findViewById(R.id.venir_en_voiture_info);
		ImageView arrow_venirEnTransport = (ImageView) findViewById(R.id.venir_en_transport_arrow);
		TextView label_venirEnTransport = (TextView) findViewById(R.id.venir_en_transport);
		TextView venirEnTransport = (TextView) findViewById(R.id.venir_en_transport_info);
		getDirections = (ImageView) findViewById(R.id.route_icon);
		ImageView arrow_horaires = (ImageView) findViewById(R.id.horaires_arrow);
		TextView label_horaires = (TextView) findViewById(R.id.horaires);
		TextView horaires = (TextView) findViewById(R.id.horaires_info);
		ImageView arrow_ComptoirPro = (ImageView) findViewById(R.id.ComptoirPro_arrow);
		TextView label_ComptoirPro = (TextView) findViewById(R.id.ComptoirPro);
		ImageView stock_garanti = (ImageView) findViewById(R.id.stock_garanti);
		TextView label_ComptoirProTel = (TextView) findViewById(R.id.ComptoirPro_tel);
		TextView ComptoirProTel = (TextView) findViewById(R.id.ComptoirPro_tel_info);
		TextView label_ComptoirProEmail = (TextView) findViewById(R.id.ComptoirPro_email);
		TextView ComptoirProEmail = (TextView) findViewById(R.id.ComptoirPro_email_info);
		TextView ComptoirPro = (TextView) findViewById(R.id.ComptoirPro_info);
		ImageView arrow_ouverturesExceptionelles = (ImageView) findViewById(R.id.ouverture_exceptionnelles_arrow);
		TextView label_ouverturesExceptionelles = (TextView) findViewById(R.id.ouverture_exceptionnelles);
		TextView ouverturesExceptionelles = (TextView) findViewById(R.id.ouverture_exceptionnelles_info);
		ImageView drive = (ImageView) findViewById(R.id.drive);
		ImageView itinerary = (ImageView) findViewById(R.id.route_icon);
		// Must run after setContentView, since it looks up the toolbar in the inflated layout.
		designActionbar();
		emptyFrame = (FrameLayout) findViewById(R.id.empty_frame);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Entry animation and tablet sizing happen only on API 14 and later; older devices show
		// the panel in place with its layout width.
		if (currentapiVersion >= 14) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			int width = size.x;
			int height = size.y;
			// Example on a tablet 1920 px wide in landscape: the panel gets 640 px. In portrait it
			// takes the full width and fromP records that.
			if(UiUtils.isRealTablet(mContext)){
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					listContainer.getLayoutParams().width =  width / 3;
				}else{
					fromP=true;
					listContainer.getLayoutParams().width = width;
				}
			}
			// Starts one screen height down and fully transparent, then slides to its laid-out
			// position (translationY 0) while fading in over 500 ms; onBackPressed plays the
			// reverse.
			listContainer.setY(height);
			listContainer.setAlpha(0);
			ViewPropertyAnimator.animate(listContainer).setDuration(500)
					.translationY(0).alpha(1);
		}
		// Tapping outside the panel closes it with the same slide-out as the back key.
		emptyFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		makeCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					int simState = telMgr.getSimState();
					
			    	// The no-SIM dialog is prepared on every tap but shown only for an absent or
			    	// unknown SIM; PIN- or PUK-locked SIMs and any state not listed do nothing.
			    	builderW = new AlertDialog.Builder(mContext);
					builderW.setCancelable(true)
							.setMessage(getString(R.string.no_sim))
							.setNeutralButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
										}
								});
					 
					switch (simState) {
					case TelephonyManager.SIM_STATE_ABSENT:
						builderW.create().show();
						break;
					case TelephonyManager.SIM_STATE_UNKNOWN:
						builderW.create().show();
						break;
					case TelephonyManager.SIM_STATE_PIN_REQUIRED:
						break;
					case TelephonyManager.SIM_STATE_PUK_REQUIRED:
						break;
					case TelephonyManager.SIM_STATE_READY:
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// has to press call.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + store.getTel()));
						startActivity(intent);
						break;
					}
				
			}
		});

		getDirections.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Geo URI that centres on the store's coordinates and labels the pin with its
				// name, e.g. geo:0,0?q=45.5,2.25(Name).
				String leadHost = "geo:0,0?q="
						+ store.getGpslat()
						+ "," + store.getGpslong()
						+ "(" + store.getDenomination() + ")";
				Uri uri = Uri.parse(leadHost);

				// With the maps app installed and enabled, the URI opens there; otherwise the maps
				// app's store listing opens instead.
				if (isGoogleMapsInstalled()) {
					Intent gMapIntent = new Intent(Intent.ACTION_VIEW, uri);
					gMapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(gMapIntent);
				} else {
					Intent goToMarket = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
					startActivity(goToMarket);
				}
			}
		});
		shareStore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email_subject = getString(R.string.catalog_email_subject);
				// Plain-text summary: name, both address lines, phone, and the opening hours with
				// each <br /> turned into a newline.
				final String email_content = getString(R.string.store_share_email_content1)
						+ store.getDenomination() + "\n"
						+ "Adresse: " + store.getAddress1() + "\n"
						+ store.getAddress2() + "\n"
						+ "Tel: " + store.getTel() + "\n"
						+ "Horaire:" + "\n"
						+ store.getProgram().replaceAll("<br />", "\n");
				final String email_chooser = getString(R.string.catalog_email_chooser);
				final Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("text/plain");
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,
						email_subject);
				email.putExtra(android.content.Intent.EXTRA_TEXT,
						email_content);
				
				// A chooser lets the user pick any app that accepts ACTION_SEND text, not only
				// mail clients.
				startActivity(Intent.createChooser(email, email_chooser));
			}
		});
		// The sections below follow one rule: a value equal to "" hides its row (label, value and
		// arrow where there is one), and any other value is shown as is.
		if (!"".equals(store.getTitle2())) {
			storeName.setText(store.getTitle2());
		} else {
			storeName.setVisibility(View.GONE);
		}

		if (!"".equals(store.getAddress1())) {
			adress1.setText(store.getAddress1());
		} else {
			adress1.setVisibility(View.GONE);
		}

		if (!"".equals(store.getCodePostal())) {
			// The second address line shows postal code then city, e.g. "75001 Paris"; it is
			// hidden when the postal code is empty, even if a city is set.
			adress2.setText(store.getCodePostal() + " " + store.getVille());
		} else {
			adress2.setVisibility(View.GONE);
		}

		if (!"".equals(store.getTel())) {
			tel.setText(store.getTel());
		} else {
			label_tel.setVisibility(View.GONE);
			tel.setVisibility(View.GONE);
			arrow_accueil.setVisibility(View.GONE);
		}
		if (!"".equals(store.getFax())) {
			fax.setText(store.getFax());
		} else {
			label_fax.setVisibility(View.GONE);
			fax.setVisibility(View.GONE);
		}
		// The after-sales row is always hidden, and so are the pro e-mail and phone rows further
		// down.
		label_sav.setVisibility(View.GONE);
		sav.setVisibility(View.GONE);
		if (!"".equals(store.getInfosVoiture())) {
			venirEnVoiture.setText(store.getInfosVoiture());
		} else {
			arrow_venirEnVoiture.setVisibility(View.GONE);
			label_venirEnVoiture.setVisibility(View.GONE);
			venirEnVoiture.setVisibility(View.GONE);
		}
		// "Transport" Section
		if (!"".equals(store.getInfosTransport())) {
			venirEnTransport.setText(store.getInfosTransport());
		} else {
			arrow_venirEnTransport.setVisibility(View.GONE);
			label_venirEnTransport.setVisibility(View.GONE);
			venirEnTransport.setVisibility(View.GONE);
		}
		// "Horaires" Section
		if (!"".equals(store.getProgram())) {
			// Opening hours come with <br /> markup; each tag becomes the platform line separator
			// for the TextView.
			String lineSep = System.getProperty("line.separator");
				String mString = store.getProgram();
				mString = mString.replaceAll("<br />", lineSep);
				horaires.setText(mString);
				
			
		} else {
			arrow_horaires.setVisibility(View.GONE);
			label_horaires.setVisibility(View.GONE);
			horaires.setVisibility(View.GONE);
		}
		
		if (!"".equals(store.getHeuresPros())) {
			
				String lineSep = System.getProperty("line.separator");
				String mString = store.getHeuresPros();
				// Pro hours may use either <br> or <br />, so both forms are replaced.
				mString = mString.replaceAll("<br>", lineSep).replaceAll("<br />", lineSep);
				ComptoirPro.setText(mString);
			
		} else {
			ComptoirPro.setVisibility(View.GONE);
		}
		label_ComptoirProEmail.setVisibility(View.GONE);
		ComptoirProEmail.setVisibility(View.GONE);
		label_ComptoirProTel.setVisibility(View.GONE);
		ComptoirProTel.setVisibility(View.GONE);
		// The pro-counter heading and its arrow stay visible when the store has guaranteed stock
		// or pro hours; they are hidden only when both are missing.
		if (store.isStock()) {
			stock_garanti.setVisibility(View.VISIBLE);
		} else {
			stock_garanti.setVisibility(View.GONE);
			if ("".equals(store.getHeuresPros())) {
				label_ComptoirPro.setVisibility(View.GONE);
				arrow_ComptoirPro.setVisibility(View.GONE);
			}
		}
		if (!"".equals(store.getOuverturesExceptionnelles())) {
			ouverturesExceptionelles.setText(store.getOuverturesExceptionnelles());
		} else {
			arrow_ouverturesExceptionelles.setVisibility(View.GONE);
			label_ouverturesExceptionelles.setVisibility(View.GONE);
			ouverturesExceptionelles.setVisibility(View.GONE);
		}
		// The drive badge follows the drive flag alone.
		if (store.isDrive()) {
			drive.setVisibility(View.VISIBLE);
		} else {
			drive.setVisibility(View.GONE);
		}
		itinerary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With a known location the link routes from it to the store, e.g. saddr=48.85,
				// 2.35&daddr=45.5,2.25.
				if (location != null) {
					uri = "http://maps.google.com/maps?saddr="
							+ location.getLatitude() + ", "
							+ location.getLongitude() + "&daddr="
							+ geoPoint.getLatitudeE6() / 1e6 + ","
							+ geoPoint.getLongitudeE6() / 1e6;

					Intent gpsMapIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(uri));
					startActivity(gpsMapIntent);
				} else {

					// Without a location, start and end are both the store, and the map opens only
					// after the user acknowledges the no-GPS dialog.
					uri = "http://maps.google.com/maps?saddr="
							+ geoPoint.getLatitudeE6() / 1e6 + ", "
							+ geoPoint.getLongitudeE6() / 1e6 + "&daddr="
							+ geoPoint.getLatitudeE6() / 1e6 + ","
							+ geoPoint.getLongitudeE6() / 1e6;

					builderW = new AlertDialog.Builder(StoreDetailActivity.this);
					builderW.setCancelable(true)
							.setMessage(getString(R.string.no_gps1))
							.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
											Intent gpsMapIntent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(uri));
											startActivity(gpsMapIntent);
										}
									});
					// Skips showing the dialog while the activity is finishing, since its window
					// is going away; in that case the map is not opened.
					if (!isFinishing()) {
						builderW.create().show();
					}
				}
			}

		});
	}

	/**
	 * Reverses the entry animation: slides the panel one screen height down while fading out over
	 * 500 ms, and finishes only in onAnimationEnd so the slide is seen.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			AnimatorListener listener = new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					finish();
					// Disables the system close transition, since the slide-out has already
					// played.
					overridePendingTransition(0, 0);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				
				}
			};
			ViewPropertyAnimator.animate(listContainer).setDuration(500)
					.translationY(height).alpha(0).setListener(listener);
			
		} else {
			// Below API 14 no entry animation ran, so the activity just finishes.
			finish();
		}
	}

	/**
	 * Re-applies the tablet width rule after rotation: a third of the screen in landscape, full
	 * width in portrait.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= 14) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			
			if(UiUtils.isRealTablet(mContext)){
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					listContainer.getLayoutParams().width =  width / 3;
					if(fromP){
						// opened in portrait: restart the activity so the landscape layout is built afresh
						Intent intent = getIntent();
						finish();
						overridePendingTransition(0, 0);
						Handler handler = new Handler();
						Runnable r = new Runnable() {
						    public void run() {
						    	StoreDetailActivity.this.startActivity(intent);
						    }
						};
						// The restart is posted 1 ms later so it runs after finish() has returned,
						// relaunching with the same intent and its storeId extra.
						handler.postDelayed(r, 1);
					}
				}else{
					listContainer.getLayoutParams().width = width;
				}
			}
			
		}
	}

	/**
	 * Sets the toolbar as the support action bar, titles it from the configured "storelocator"
	 * task, and routes the up arrow through onBackPressed so it animates out like the back key.
	 * The calls after the null check assume store_detail_new contains the toolbar.
	 */
	public void designActionbar() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		
		toolbar.setTitle(getResources().getString(R.string.app_name));
		toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar()
				.setTitle(UiUtils.getTaskFromConfig(mContext, "storelocator").getTitle());
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * True only when the maps package is installed and its enabled setting is ENABLED or DEFAULT;
	 * a disabled app gives false, and NameNotFoundException from getApplicationInfo means it is
	 * not installed.
	 */
	public boolean isGoogleMapsInstalled() {
		try {
			getPackageManager().getApplicationInfo(
					"com.google.android.apps.maps", 0);
			if (getPackageManager().getApplicationEnabledSetting(
					"com.google.android.apps.maps") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					|| getPackageManager().getApplicationEnabledSetting(
							"com.google.android.apps.maps") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
				return true;
			} else {
				return false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Converts degrees to GeoPoint's integer microdegrees, truncating toward zero: 45.5 becomes
	 * 45500000.
	 */
	private GeoPoint getPoint(double lat, double lon) {
		return (new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000)));
	}
}
