/*
 * Shows a full-screen splash image for a set number of seconds, picking the image file by screen
 * orientation, and then opens Start and finishes itself. The image is read from the app's private
 * files folder, and the delay comes from the "delay" intent extra. A no-op animation of that
 * length acts as the timer. When it ends, or when the image is tapped, the no-argument
 * startActivity runs, and the tap field stops the timer from launching Start a second time. The
 * bitmap is recycled in onDestroy.
 */
package com.sg.r27b.lapeyre.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sg.r27b.lapeyre.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class SecondLoad extends Activity {

	
	RelativeLayout mLayout;
	ImageView splashView;
	String pictureName;
	int delay;
	/**
	 * A tap sets this to 1, so the animation end no longer launches Start.
	 */
	int tap=0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
	
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		Bundle extras = getIntent().getExtras();
				
		 // If extras exist but have no "delay" key, Bundle.getInt returns 0. Only a missing extras
		 // Bundle throws here, and that case falls back to 2 seconds.
		 try {
				delay = extras.getInt("delay");
							
			} catch (Exception e) {
				
				delay = 2;
			}
				
				
				
		setContentView(R.layout.load);
		mLayout = (RelativeLayout) findViewById(R.id.start);
		splashView = (ImageView) findViewById(R.id.secondload);
	
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
        pictureName = "secondloadP.jpg";
		}else{
			pictureName = "secondloadL.jpg";
				
		}
		Animation fadeout = AnimationUtils.loadAnimation(this, R.anim.no_anim);
		// The delay is in seconds, so a delay of 3 gives a 3000 ms animation.
		fadeout.setDuration(1000L * delay);
		fadeout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			if(tap==0){
				startActivity();
				
			}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationStart(Animation animation) {}
		});

        File dir = null;
        try {
            // Images are looked up in the app's data directory plus "/files". If the package info
            // cannot be read, the download folder on external storage is used instead.
            dir = new File(getPackageManager()
                    .getPackageInfo(getPackageName(), 0).applicationInfo.dataDir
                    + "/files");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            dir = new File(Environment.getExternalStorageDirectory() + "/download/");
        }

        dir.mkdirs();
        File file = new File(dir, pictureName);
        Bitmap b = null;
		if(file.isFile()){

		
        try {
			InputStream in = file.toURI().toURL().openStream();
			try {
				b = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			startActivity();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			startActivity();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			startActivity();
			
		}
		}	else{
			startActivity();
	}
		// b is still null here when no file was found or decoding threw, and the view is then left
		// without an image.
		splashView.setImageBitmap(b);
		
		splashView.startAnimation(fadeout);
		splashView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tap=1;
				startActivity();
				
			}
		});
	}
	
	public void startActivity() {
		
		// CLEAR_TOP brings an existing Start to the front and removes the activities above it.
		// finish then takes this splash off the back stack.
		Intent intent = new Intent(SecondLoad.this, Start.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public void onDestroy(){
	super.onDestroy();
	recycleBitmap();	
	splashView=null;
		
	}
	
	/**
	 * Acts only while the view still exists and holds a bitmap that is not yet recycled. The
	 * drawable is cast to BitmapDrawable.
	 */
	public void recycleBitmap(){
		if (splashView != null) {
			Drawable d = splashView.getDrawable();
			if (d != null) {
				if (((BitmapDrawable) d).getBitmap() != null) {
					if (!((BitmapDrawable) d).getBitmap().isRecycled()) {
						((BitmapDrawable) d).getBitmap().recycle();
					}
				}
			}
		}

	}
	
}
