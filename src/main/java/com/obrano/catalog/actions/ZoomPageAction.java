package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.hotspotsAndMaps.HotspotObject;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Runs one zoom step for the current catalog page. A double tap toggles between 1x and the maximum
 * zoom, and a pinch scales the stored factor. Scale and double-tap state live on the Page, so each
 * new action picks up where the last one left off.
 */
public class ZoomPageAction extends AbstractAction
{
	private final static String TAG = "ZoomPageAction";

	Page currentPage;
	int current_page;
	float MIN_ZOOM;
	float MAX_ZOOM;
	float MAX_ZOOMDbTap;

	Matrix mSuppMatrix;
	Matrix matrix;
	PointF start;
	float[] mMatrixValues;
	ImageView iv;
	Catalog target;
	float mCurrentScaleFactor;
	float targetScale;
	int mDoubleTapDirection;

	public ZoomPageAction(AbstractContainer target, AbstractContainer sender, Object nParamsObject, Boolean nIsFiredAgainstPreviousObject, Map<String , String> params)
	{
		super(target, sender, nParamsObject, nIsFiredAgainstPreviousObject, params);
		
		
	}

	
	
	/**
	 * In search, A-Z index or summary mode, a zoom gesture navigates back instead of zooming. Only
	 * the final branch touches the matrices.
	 */
	@Override
	public void startAction()
	{
		LogUtils.LOGD(TAG, "true");
		matrix = new Matrix();
		start = new PointF();
		// Scratch buffer for getValue; it must exist before any getScale call, including those
		// made from tween ticks.
		mMatrixValues = new float[9];

		MIN_ZOOM = 0.1f;
		MAX_ZOOM = 2f;

		MAX_ZOOMDbTap = 2f;

		target = (Catalog) getTargetObject();

		// The keyboard is hidden and focus moved before goBackFromSearch is queued, so the soft
		// input does not stay over the restored page.
		if (target.getIsInSearch())
		{
			// hide keyboard 
			InputMethodManager imm = (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);			

			// change focus 
			CatalogFragment.mRootView.requestFocus();
			
			((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
			
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			List<AbstractAction> actions =
			ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		}
		else if (target.getIsInIndexAZ())
		{
			// The flag is cleared in both sub-branches, so a second gesture goes to the zoom
			// branch.
			target.setIsInIndexAZ(false);
			
			if(((Activity)target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE){
								
				((Activity)target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
				// Page files are checked only when the catalog is flagged "y" for full download.
				if("y".equals(target.getCatalogInfo().getDwndAll())){
					File folder = new File(target.getCatalogInfo().getCatalogPath() +  target.getCatalogInfo().getCatalogDesc() );
					folder.mkdirs();
					FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());						
				}
			} else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

				List<AbstractAction> actions =
				ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
				
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
		}
		else if(target.getIsInSummary())
		{
			final View rl_index = ((Activity)target.getContext()).findViewById(R.id.fl_index);
			
			// A visible index panel means the summary was opened in expandable form, so it returns
			// to that variant.
			if(rl_index.getVisibility() == View.VISIBLE){
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions =
						ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
				
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			} else {
				QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
				List<AbstractAction> actions =
						ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
				
				for (AbstractAction abstractAction : actions) {
					mainQue.addItemToQueue(abstractAction);
				}
				mainQue.startQueue();
			}
			
		}
		else
		{

			// Landscape allows up to 4x; portrait keeps the 2x set above.
			if (CatalogFragment.getDeviceRealOrientation(target.getContext()) == Configuration.ORIENTATION_LANDSCAPE)
			{
				MAX_ZOOM = 4f;
				MAX_ZOOMDbTap = 4f;

			}

			current_page = target.getCurrentPage();
			currentPage = (Page) target.getChildAt(current_page);
			// Page0 is hidden while zooming page 0 in landscape. endAction shows it again only
			// under the same conditions and when no longer zoomed.
			if(current_page == 0) {
				if(target.getCatalogInfo().getPage0() != null) {
					if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
					}
				}
			} 
			
			mDoubleTapDirection = currentPage.getDoubleTapDirection();
			mCurrentScaleFactor = currentPage.getCurrentScaleFactor();
			// Child 1 is the ZoomPage holding the image; child 0 is the normal page view swapped
			// out at 179 and back in endAction.
			mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();

			iv = (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
			matrix = iv.getImageMatrix();

			// not in diapo mode
			if (!target.getIsInDiapoMode())
			{

				currentPage.getChildAt(1).setVisibility(View.VISIBLE);
				currentPage.getChildAt(0).setVisibility(View.GONE);

				// event from doubletap?
				if (paramsObject.get("startPointX") != null)
				{
					// deactivate all action
					((ZoomPage) currentPage.getChildAt(1)).disableTriggers();

					// A startPointX parameter marks a double tap; otherwise the pinch keys
					// detectorScaleFactor, detectorFocusX and detectorFocusY must be present or
					// parseFloat throws.
					start.set(Float.parseFloat(paramsObject.get("startPointX")), Float.parseFloat(paramsObject.get("startPointY")));

					// zoom to this zoom level
					float scale = getScale();
					targetScale = scale;
					// Only the return value sets the target: maxZoom when zooming in, 1 when
					// zooming out.
					targetScale = onDoubleTapPost(scale, MAX_ZOOMDbTap);
					targetScale = Math.min(MAX_ZOOM, Math.max(targetScale, MIN_ZOOM));

					mCurrentScaleFactor = targetScale;

					currentPage.setCurrentScaleFactor(targetScale);

					// disabled hotspot and rssObjectList
					int count = currentPage.getChildCount();
					
					// Children from index 3 are overlays placed in unscaled page coordinates. They
					// are hidden while the image scales and re-laid out in onFinished.
					for (int i = 3; i < count; i++)
					{
						AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
						child.clearAnimation();
						child.setVisibility(View.GONE);
					}
					
					LogUtils.LOGD(TAG, "start x " + start.x);
					
					zoomTo(targetScale, start.x, start.y, 500);
				}
				else
				{
					// disabled hotspot and rssObjectList
					int count = currentPage.getChildCount();
					
					for (int i = 3; i < count; i++)
					{
						AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
						child.clearAnimation();
						child.setVisibility(View.GONE);
					}
					
					// pinch 
					float scale = mCurrentScaleFactor;
					// E.g. stored factor 1.5 and detector factor 3 give 4.5, clamped to 2 in
					// portrait or 4 in landscape.
					targetScale = Float.parseFloat(paramsObject.get("detectorScaleFactor")) * scale;
					targetScale = Math.min(MAX_ZOOM, Math.max(targetScale, MIN_ZOOM));
					
					LogUtils.LOGD(TAG, "scale detector to " + targetScale);
					

					zoomTo(targetScale, Float.parseFloat(paramsObject.get("detectorFocusX")), Float.parseFloat(paramsObject.get("detectorFocusY")));

					mCurrentScaleFactor = Math.min(MAX_ZOOM, Math.max(targetScale, MIN_ZOOM));
					currentPage.setCurrentScaleFactor(mCurrentScaleFactor);

					// After a pinch the next double tap is judged by onDoubleTapPost's 1.5
					// threshold: below it zooms in, otherwise back to 1.
					mDoubleTapDirection = 1;
					currentPage.setDoubleTapDirection(mDoubleTapDirection);


				}
			}

		}
	}
	
	/**
	 * Toggles the double-tap direction and returns the scale to animate to. With direction 1 and
	 * scale 1.0, it returns maxZoom and sets direction -1. The next tap (-1) returns 1 and resets
	 * direction to 1. With direction 1 and scale 1.5 or more, it returns 1.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) {
			if (scale < 1.5f) {
				mDoubleTapDirection = -1;
				currentPage.setDoubleTapDirection(mDoubleTapDirection);
				targetScale = maxZoom;
			} else {
				mDoubleTapDirection = 1;
				currentPage.setDoubleTapDirection(mDoubleTapDirection);
				targetScale = 1f;
				maxZoom = 1f;
			}

		} else {
				mDoubleTapDirection = 1;
				currentPage.setDoubleTapDirection(mDoubleTapDirection);
				targetScale = 1f;
				maxZoom = 1f;
		}
		return maxZoom;
	}

	/**
	 * Animates a zoom in, given a focal point and time to animate.
	 * 
	 * @param scale
	 *            Amount by which to zoom the matrix.
	 * @param centerX
	 *            the absolute x focal point to zoom to.
	 * @param centerY
	 *            the absolute y focal point to zoom to.
	 * @param durationMs
	 *            the time that the zoom in animation should take.
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, float durationMs)
	{
		final float oldScale = getScale();

		Tween tween = new Tween(new Tween.TweenCallback()
		{
			@Override
			public void onTick(float time, long duration)
			{
				// Eased offset from the starting scale; at the end of the tween it reaches scale -
				// oldScale, so the final step lands on scale.
				float incrementPerMs = Tween.regularEaseOut(time, 0f, scale - oldScale, duration);
				float target = oldScale + incrementPerMs;
				// The immediate zoomTo scales by the ratio to the current scale, so repeated ticks
				// do not compound.
				zoomTo(target, centerX, centerY);


			}

			@Override
			public void onFinished()
			{
				// activate hotspot


				int count = currentPage.getChildCount();

				RectF rect = getBitmapRect();
				float left = rect.left;
				float top = rect.top;

				LogUtils.LOGD(TAG, "left " + left + " top " +top);
				
				// set the new location
				for (int i = 3; i < count; i++)
				{

					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);

					// Overlays follow the image: e.g. xPos 100, scale 2, bitmap left -50 gives x
					// 150.
					child.layout((int) ((child.getXPos() * scale) + left), (int) ((child.getYPos() * scale) + top),
							((int) ((child.getXPos() * scale) + left) + (int) (child.getObjectWidth() * scale)),
							(((int) ((child.getYPos() * scale) + top)) + (int) (child.getObjectHeight() * scale)));

					child.invalidate();

				}

				for (int i = 3; i < count; i++)
				{

					AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
					child.setVisibility(View.VISIBLE);

					if("true".equals(target.getCatalogInfo().getAnimHotspots()) && (child instanceof HotspotObject)) {
						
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
	 * Zooms in, given a focal point. These coordinate are the current zoomed
	 * coordinates.
	 * 
	 * @param scale
	 *            the amount to zoom by.
	 * @param centerX
	 *            the focal point x coordinate.
	 * @param centerY
	 *            the focal point y coordinate.
	 */

	protected void zoomTo(float scale, float centerX, float centerY)
	{

		// Only the upper bound is enforced here; callers clamp to MIN_ZOOM.
		if (scale > MAX_ZOOM)
		{
			scale = MAX_ZOOM;
		}

		float oldScale = getScale();
		// Relative factor for postScale, e.g. from 1.5 to 3 gives 2.
		float deltaScale = scale / oldScale;

		postScale(deltaScale, centerX, centerY);
		// Recentering after every scale step keeps the image filling or centred in the view during
		// the animation.
		center(true, true);
	}

	/**
	 * Center the image in the view, or keep its edges on the view borders
	 * when it is larger than the view.
	 * 
	 * @param horizontal
	 *            True to center horizontally.
	 * @param vertical
	 *            True to center vertically.
	 */

	protected void center(boolean horizontal, boolean vertical)
	{
		RectF rect = getCenter(horizontal, vertical);

		if (rect.left != 0 || rect.top != 0)
		{

			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * Get the delta bounds for the image.
	 * 
	 * @param horizontal
	 *            True to compute the horizontal delta.
	 * @param vertical
	 *            True to compute the vertical delta.
	 * @return The x delta in left and the y delta in top.
	 */

	protected RectF getCenter(boolean horizontal, boolean vertical)
	{
		RectF rect = getBitmapRect();

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical)
		{
			int viewHeight = iv.getHeight();

			if (height < viewHeight)
			{
				// Smaller than the view: centre it. E.g. view 800, image 600, top 0 gives deltaY
				// 100.
				deltaY = (viewHeight - height) / 2 - rect.top;
			}
			else if (rect.top > 0)
			{
				// Larger than the view but with a gap at the top: pull the top edge up to the
				// border.
				deltaY = -rect.top;
			}
			else if (rect.bottom < viewHeight)
			{

				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal)
		{
			int viewWidth = iv.getWidth();

			if (width < viewWidth)
			{

				deltaX = (viewWidth - width) / 2 - rect.left;
			}
			else if (rect.left > 0)
			{

				deltaX = -rect.left;
			}
			else if (rect.right < viewWidth)
			{

				deltaX = viewWidth - rect.right;
			}
		}

		// Only left and top carry data: the x and y deltas.
		return new RectF(deltaX, deltaY, 0, 0);
	}

	/**
	 * Translates the matrix.
	 * 
	 * @param deltaX
	 *            amount to translate in the x direction.
	 * @param deltaY
	 *            amount to translate in the y direction.
	 */

	protected void postTranslate(float deltaX, float deltaY)
	{
		// The support matrix is written back to the ZoomPage so the next action starts from this
		// state. The image matrix gets the same translation so both stay in step.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		
		ZoomPage zoomP = (ZoomPage) currentPage.getChildAt(1);
		zoomP.setSuppMatrix(mSuppMatrix);
		
		matrix.postTranslate(deltaX, deltaY);
		iv.setImageMatrix(matrix);

		iv.invalidate();

	}

	/**
	 * Maps the drawable bounds through the current image matrix.
	 * 
	 * @return RectF The mapped rectangle.
	 */
	protected RectF getBitmapRect()
	{
		Matrix m = matrix;
		// Uses the image matrix, while getScale reads mSuppMatrix; both receive identical
		// post-operations here.
		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());

		m.mapRect(rect);
		return rect;
	}

	/**
	 * Internal method that scales the matrix.
	 * 
	 * @param deltaScale
	 *            the scaling factor.
	 * @param centerX
	 *            the focal point x value.
	 * @param centerY
	 *            the focal point y value.
	 */
	protected void postScale(float deltaScale, float centerX, float centerY)
	{
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		
		if(currentPage != null && currentPage.getChildAt(1) != null) {
			
			ZoomPage zoomP = (ZoomPage) currentPage.getChildAt(1);
			zoomP.setSuppMatrix(mSuppMatrix);
		}
		matrix.postScale(deltaScale, deltaScale, centerX, centerY);
		iv.setImageMatrix(matrix);

		iv.invalidate();


	}

	/**
	 * Gets the current scale value.
	 * 
	 * @param matrix
	 *            The matrix from which the scale is retrieved.
	 * @return The scale value.
	 */
	protected float getScale(Matrix matrix)
	{
		// Reads only the x scale; postScale always scales x and y equally.
		return getValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Retrieves the currently matrix value.
	 * 
	 * @param matrix
	 *            The matrix to check.
	 * @param whichValue
	 *            Which Matrix value to retreive.
	 * @return The current value.
	 */

	protected float getValue(Matrix matrix, int whichValue)
	{
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	/**
	 * Gets the current scale value.
	 * 
	 * @return The current scale value.
	 */
	public float getScale()
	{
		return getScale(mSuppMatrix);
	}
	

	@Override
	protected void endAction() {
		
		if (mCurrentScaleFactor == 1f)
		{
			currentPage.getChildAt(0).setVisibility(View.VISIBLE);
			currentPage.getChildAt(1).setVisibility(View.GONE);
			
			target.setIsInZoomMode(false);
			
		
		}else{
			target.setIsInZoomMode(true);
		}
		((ZoomPage) currentPage.getChildAt(1)).enableTriggers();
		if(current_page == 0) {
			if(target.getCatalogInfo().getPage0() != null) {
				if(!target.getIsInZoomMode()) {
					if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
						((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
}
