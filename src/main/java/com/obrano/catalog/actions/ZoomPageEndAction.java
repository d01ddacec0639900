/*
 * Finishes a zoom gesture on the catalog's current page by working on two matrices at once: the
 * page's supplementary matrix, which holds the zoom scale, and the image matrix of the ImageView
 * inside the ZoomPage child. startAction must run first, because it sets every shared field (page,
 * matrices, view) that the other methods read. Depending on the "onScaleEnd" parameter and the
 * current scale, it either snaps the scale back to 1 with a Tween or lays the overlay children out
 * over the zoomed bitmap and ends at once. Each tween tick rescales about a focal point and
 * recenters, and when the tween finishes the overlays are laid out again. endAction then picks
 * which page child stays visible and sets the catalog's zoom-mode flag.
 */
package com.obrano.catalog.actions;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

public class ZoomPageEndAction extends AbstractAction {

	private static final String TAG = "ZoomPageEndAction";
	
	float MIN_ZOOM;
	float MAX_ZOOM;
	float MAX_ZOOMDbTap;
	float mCurrentScaleFactor;

	Matrix matrix;
	Matrix mSuppMatrix;
	PointF start;
	Page currentPage;
	Catalog target;
	float[] mMatrixValues;
	int mDoubleTapDirection;
	ImageView iv;
	float targetScale;
	int current_page;

	public ZoomPageEndAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		LogUtils.LOGD("ZoomPageEndAction", "zoom page end action constructor");
	}

	@Override
	public void startAction(){
		LogUtils.LOGD("ZoomPageEndAction", "true");
		matrix = new Matrix();
		start = new PointF();
		mMatrixValues = new float[9];
		MIN_ZOOM = 0.1f;
		MAX_ZOOM = 2f;
		MAX_ZOOMDbTap = 2f;
		target = (Catalog) getTargetObject();
		
		// Landscape raises both zoom caps from 2 to 4.
		if (CatalogFragment.getDeviceRealOrientation(target.getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
			MAX_ZOOM = 4f;
			MAX_ZOOMDbTap = 4f;
		}
		current_page = target.getCurrentPage();
		// In diapo mode the action ends without touching the page or any matrix.
		if (target.getIsInDiapoMode() == true) {
			endAndClearAction();
		} else {
			// Child 0 is shown when the page is not zoomed, child 1 is the ZoomPage, and children
			// from index 3 onward are overlays laid out from page coordinates.
			currentPage = (Page) target.getChildAt(current_page);

			mDoubleTapDirection = currentPage.getDoubleTapDirection();
			mCurrentScaleFactor = currentPage.getCurrentScaleFactor();
			mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();
			currentPage.getChildAt(1).setVisibility(View.VISIBLE);
			currentPage.getChildAt(0).setVisibility(View.GONE);
			iv = (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
			matrix = iv.getImageMatrix();
			
			// With "onScaleEnd" present, a scale below 1 is snapped back to 1. Without it, any
			// scale above 1 is reset to 1.
			if(paramsObject.get("onScaleEnd") != null){
				if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					CatalogFragment fragment = (CatalogFragment) ((FragmentActivity) target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment");
					if(fragment != null)
						fragment.sendStats("eventCatalogZoomPageKta");
				}
				if (getScale() < 1f) {
					targetScale = 1f;
					// The 50 ms tween ends the action from its onFinished callback, so
					// endAndClearAction is not called here.
					zoomTo(1f, 50f);
					mCurrentScaleFactor = 1f;
					currentPage.setCurrentScaleFactor(1f);
					currentPage.setDoubleTapDirection(1);
				} else {
					// Each overlay is placed at its page position times the scale, plus the
					// bitmap's on-screen origin; for example xPos 100, scale 2 and bitmap left -50
					// give left 150, and width 40 gives right 150 + 80 = 230.
					float deltaScale = getScale();
					RectF bitmapRect = getBitmapRect();
					float retX = bitmapRect.left;
					float retY = bitmapRect.top;
					int c = currentPage.getChildCount();
					for (int i = 3; i < c; i++) {
						AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
						child.layout((int) ((child.getXPos() * deltaScale) + retX), (int) ((child.getYPos() * deltaScale) + retY), ((int) ((child.getXPos() * deltaScale) + retX)) + ((int) (child.getObjectWidth() * deltaScale)), ((int) ((child.getYPos() * deltaScale) + retY)) + ((int) (child.getObjectHeight() * deltaScale)));
						child.invalidate();
					}
					for (int i = 3; i < c; i++) {
						AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
						child.setVisibility(View.VISIBLE);
						if ("true".equals(target.getCatalogInfo().getAnimHotspots()) && child instanceof HotspotObject) {
							Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
							child.startAnimation(myFadeInAnimation);
						}
					}
					endAndClearAction();
				}
			} else {
				if (getScale() > 1f) {
					targetScale = 1f;
					int c = currentPage.getChildCount();
					// Overlays are hidden and their animations cleared before the 500 ms tween, so
					// they do not sit at stale positions while it runs; onFinished shows them
					// again.
					for (int i = 3; i < c; i++) {
						AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
						child.clearAnimation();
						child.setVisibility(View.GONE);
					}
					zoomTo(1f, 500f);
					mCurrentScaleFactor = 1f;
					currentPage.setCurrentScaleFactor(1f);
					currentPage.setDoubleTapDirection(1);
				} else {
					endAndClearAction();
				}
			}
		}
	}

	/**
	 * Zooms about the centre of the ImageView.
	 */
	public void zoomTo(float scale, float durationMs) {
		float width = iv.getWidth();
		float height = iv.getHeight();
		zoomTo(scale, width / 2F, height / 2F, durationMs);
	}

	/**
	 * Toggles between zoom levels. With direction 1 and a scale below 1.5 (for example 1.2), it
	 * returns maxZoom and flips the direction to -1; any other case returns 1 and sets the
	 * direction back to 1. The page stores the direction so it carries over to the next tap.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if ((mDoubleTapDirection == 1) && (scale < 1.5f)) {
			mDoubleTapDirection = -1;
			currentPage.setDoubleTapDirection(-1);
			scale = maxZoom;
			targetScale = scale;
		} else {
			mDoubleTapDirection = 1;
			currentPage.setDoubleTapDirection(1);
			scale = 1f;
			targetScale = scale;
		}
		return scale;
	}

	protected void zoomTo(float scale, float focalX, float focalY, float durationMs) {
		final float oldScale = getScale();
		// oldScale is captured once, so each tick eases from the starting scale toward the target
		// rather than from the previous tick.
		Tween tween = new Tween(new Tween.TweenCallback() {
			public void onTick(float elapsedMs, long interval) {
				// For example, going from 2 down to 1 passes a change of -1, so newScale starts
				// near 2 and settles at 1 as elapsedMs reaches the interval.
				float newScale = Tween.regularEaseOut(elapsedMs, 0, scale - oldScale, interval) + oldScale;
				zoomTo(newScale, focalX, focalY);
			}

			public void onFinished() {
				// Overlays are laid out with the requested target scale and the bitmap rect at the
				// end of the tween.
				float deltaScale = scale;
				RectF bitmapRect = getBitmapRect();
				float retX = bitmapRect.left;
				float retY = bitmapRect.top;
				int c = currentPage.getChildCount();
				
				for (int i = 3; i < c; i++) {
					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
					child.layout((int) ((child.getXPos() * deltaScale) + retX), (int) ((child.getYPos() * deltaScale) + retY), ((int) ((child.getXPos() * deltaScale) + retX)) + ((int) (child.getObjectWidth() * deltaScale)), ((int) ((child.getYPos() * deltaScale) + retY)) + ((int) (child.getObjectHeight() * deltaScale)));
					child.invalidate();
				}
				for (int i = 3; i < c; i++) {
					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
					child.setVisibility(View.VISIBLE);
					if ("true".equals(target.getCatalogInfo().getAnimHotspots()) && child instanceof HotspotObject) {
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
						child.startAnimation(myFadeInAnimation);
					}
				}
				endAndClearAction();
			}
		});
		tween.start((int) durationMs);
	}

	/**
	 * Only the upper bound MAX_ZOOM is enforced here. The step is a ratio against the current
	 * scale: going from 2 to 1 posts a factor of 0.5.
	 */
	protected void zoomTo(float scale, float focalX, float focalY) {
		if (scale > MAX_ZOOM) {
			scale = MAX_ZOOM;
		}
		float oldScale = getScale();
		float deltaScale = scale / oldScale;
		postScale(deltaScale, focalX, focalY);
		center(true, true);
	}

	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getCenter(horizontal, vertical);

		// A translation is posted only when a horizontal or vertical correction is needed.
		if ((rect.left != 0) || (rect.top != 0)) {
			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * Returns the needed shift in the left and top of a RectF. A bitmap smaller than the view is
	 * centred; a larger one is pushed so no gap shows at an edge. For example, view height 800,
	 * bitmap height 600 and top 50 give deltaY = 100 - 50 = 50.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		float height = rect.height();
		float width = rect.width();
		int viewHeight;
		float deltaX = 0.0F;
		float deltaY = 0.0F;
		if (vertical) {
			viewHeight = iv.getHeight();
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = iv.getWidth();
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		return new RectF(deltaX, deltaY, 0, 0);
	}

	protected void postTranslate(float deltaX, float deltaY) {
		// The supplementary matrix is written back to the ZoomPage so the page keeps the new
		// offset.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		matrix.postTranslate(deltaX, deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	/**
	 * Maps the drawable's intrinsic bounds through the image matrix to get its on-screen
	 * rectangle; this needs iv to have a drawable.
	 */
	protected RectF getBitmapRect() {
		Matrix m = matrix;
		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}

	protected void postScale(float deltaScale, float px, float py) {
		mSuppMatrix.postScale(deltaScale, deltaScale, px, py);
		if (currentPage != null && currentPage.getChildAt(1) != null)
			((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		matrix.postScale(deltaScale, deltaScale, px, py);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Fills the shared mMatrixValues array, which startAction allocates.
	 */
	protected float getValue(Matrix matrix, int valueIndex) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[valueIndex];
	}

	/**
	 * The current zoom is read as the X scale of the supplementary matrix, not of the ImageView
	 * matrix.
	 */
	public float getScale() {
		return getScale(mSuppMatrix);
	}
	
	@Override
	protected void endAction() {
		if (target.getIsInDiapoMode() == false) {
			// An exact comparison. The reset paths set this to 1f; otherwise it keeps the value
			// read from the page, and the zoomed view stays shown.
			if (mCurrentScaleFactor == 1f) {
				currentPage.getChildAt(0).setVisibility(View.VISIBLE);
				currentPage.getChildAt(1).setVisibility(View.GONE);
				target.setIsInZoomMode(false);
			} else {
				target.setIsInZoomMode(true);
			}
		}
		// On page 0 in landscape, when the catalog defines a page 0 and is not zoomed, the "page0"
		// object is made visible again.
		if(current_page == 0 && target.getCatalogInfo().getPage0() != null && !target.getIsInZoomMode()){
			if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
				ScopingManager.getInstance().getObjectById("page0").setVisibility(View.VISIBLE);
			}
		}
	}
}
