package com.obrano.catalog.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.Cubic;
import com.obrano.utils.LogUtils;

import java.util.Map;

/**
 * Animates a scroll of the zoomed page image after a fling, keeping the image inside or centered
 * in its view, and moves the page's overlay children with it.
 */
public class FlingInZoomPageAction extends AbstractAction {
	
	final private static String TAG = "FlingInZoomPageAction"; /** used when writing in LOGCAT */
	
	/** Matrix used for scrolling */
	Matrix matrix;
	Catalog target;
	int current_page;
	Page currentPage;
	Matrix mSuppMatrix;
	Handler mHandler;
	ImageView iv;

	/**
	 * Class Constructor
	 * @param caller The interface that started the action
	 * @param initiator The object that started the action (button, etc)
	 * @param target The target of the action
	 * @param confirmation The confirmation flag of the action
	 * @param params The parameters used in this action
	 */
    public FlingInZoomPageAction(AbstractContainer caller,AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {		
		super(caller,initiator, target, confirmation, params);	
    }
    
    /**
     * Start the action, scroll the zoomed page according to the fling parameters
     */
	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");
		matrix = new Matrix();
		mHandler= new Handler();
		/** set the target of this action*/
		target = (Catalog)this.getTargetObject();	
		/** get the current page which is being displayed*/
		current_page = target.getCurrentPage();
		/** get the current page object*/
		currentPage = (Page)target.getChildAt(current_page);
		/** get this supp matrix which contains the last transformations applied by the user*/
		mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();
		/** get the zoompage image view*/
		iv =  (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);		
		/** get the image matrix containing all transformations related to this zoom cycle*/
		matrix = iv.getImageMatrix();				

		// Only diffX is checked, so diffY, velocityX, velocityY and time must also be present.
		// Distance per axis is half the drag difference plus velocity times time / 1000. Example:
		// diffX 100, velocityX 800 and time 250 give 50 + 200 = 250, animated over 300 ms.
		if(paramsObject.get("diffX")!=null)
		{
				scrollBy(Float.parseFloat(paramsObject.get("diffX"))/2+ Float.parseFloat(paramsObject.get("velocityX"))*Float.parseFloat(paramsObject.get("time"))/1000,  Float.parseFloat(paramsObject.get("diffY"))/2+Float.parseFloat(paramsObject.get("velocityY"))*Float.parseFloat(paramsObject.get("time"))/1000,300.0F);		
		}
		
	}
	
	/**
	 * Reposts itself on the handler once per frame until durationMs has passed. Each frame pans by
	 * the change in eased position since the last frame, so before clamping the steps add up to
	 * dx, dy. At the end, any gap left between the image and a view edge is closed in one step.
	 */
	protected void scrollBy( float distanceX, float distanceY,final float durationMs) {
        final float dx = distanceX;
        final float dy = distanceY;
        final long startTime = System.currentTimeMillis();

        mHandler.post(new Runnable() {
            float old_x = 0;
            float old_y = 0;

            public void run() {
                long now = System.currentTimeMillis();
                // Capped at durationMs so the last frame lands exactly on dx, dy and ends the
                // loop.
                float currentMs = Math.min(durationMs, now - startTime);
                float x = Cubic.easeOut(currentMs, 0, dx, durationMs);
                float y = Cubic.easeOut(currentMs, 0, dy, durationMs);
                panBy(( x - old_x), ( y - old_y));
                old_x = x;
                old_y = y;
                if (currentMs < durationMs) {
                    mHandler.post(this);
                } else {
                    RectF centerRect = getCenter(true, true);
                    if (centerRect.left != 0 || centerRect.top != 0)
                        scrollBy(centerRect.left,centerRect.top);
                }
            }
        });
    }
	
	public void scrollBy( float x, float y) {
		panBy(x,y);
	}
	
	/**
	 * Clamps the shift to the image bounds, applies it and recenters, then lays out the page
	 * children again so they follow the image.
	 */
	protected void panBy(float dx, float dy) {
        RectF rect = getBitmapRect();
        RectF srect = new RectF(dx, dy, 0, 0);
        updateRect(rect, srect);
        float width = srect.left;
        float height = srect.top;
        postTranslate( srect.left, srect.top);
        center(true, true);

        // move the page children accordingly
    	float currentScale = currentPage.getCurrentScaleFactor();
		int count = currentPage.getChildCount();
		float xDesplFake = 0, yDesplFake = 0;

		// Children get the shift only on an axis where the image is larger than the catalog. rect
		// is the position before this shift.
		if (rect.width()>target.getObjectWidth())
		xDesplFake = width;
		
		if (rect.height()>target.getObjectHeight())
		yDesplFake = height;
		// Children before index 3 are not moved; index 1 is the ZoomPage holding the image.
		for (int i=3;i<count;i++) {
			AbstractContainer child = (AbstractContainer)currentPage.getChildAt(i);
			child.layout((int)(child.getXPos()*currentScale+xDesplFake+rect.left), (int)(child.getYPos()*currentScale+yDesplFake+rect.top), 
					(int)(child.getXPos()*currentScale+xDesplFake+rect.left)+(int)(child.getObjectWidth()*currentScale),
					(int)(child.getYPos()*currentScale+yDesplFake+rect.top)+(int)(child.getObjectHeight()*currentScale));
		}

	}
	
	/**
	 * Clamps the shift in scrollRect so no image edge moves inside the view, and later checks
	 * override earlier ones. Example: left -50, right 900, view width 800 and shift +80 give -50 +
	 * 80 >= 0, so the shift becomes 50. Results are truncated to int.
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
        float width = iv.getWidth();
        float height = iv.getHeight();
        if (bitmapRect.top >= 0 && bitmapRect.bottom <= height)
            scrollRect.top = 0;
        if (bitmapRect.left >= 0 && bitmapRect.right <= width)
            scrollRect.left = 0;
        if (bitmapRect.top+scrollRect.top >= 0 && bitmapRect.bottom > height)
            scrollRect.top = (int) (0 - bitmapRect.top);
        if (bitmapRect.bottom+scrollRect.top <= (height - 0)&& bitmapRect.top < 0)
            scrollRect.top = (int) (height - 0 - bitmapRect.bottom);
        if (bitmapRect.left+scrollRect.left >= 0)
            scrollRect.left = (int) (0 - bitmapRect.left);
        if (bitmapRect.right+scrollRect.left <= (width - 0))
            scrollRect.left = (int) ((width - 0) - bitmapRect.right);
	}

	protected void center(boolean horizontal, boolean vertical) {

		RectF rect = getCenter(horizontal, vertical);

		if (rect.left != 0 || rect.top != 0)
		postTranslate(rect.left, rect.top );

	}
	
	/**
	 * Returns in left and top the translation that centers an axis smaller than the view, or else
	 * closes a gap at one edge. Example: view height 1000, image height 600 and top 100 give
	 * deltaY = 200 - 100 = 100.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) {
        RectF rect = getBitmapRect();

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (vertical) {
            int viewHeight = iv.getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = -rect.bottom + viewHeight;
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
        
        return (new RectF( deltaX,deltaY, 0, 0));
	}
	
	/**
	 * Both matrices get the same translation so the ZoomPage's supp matrix stays in step with the
	 * drawn image.
	 */
	protected void postTranslate(float deltaX, float deltaY) {

		//update the current supp matrix
		mSuppMatrix.postTranslate( deltaX, deltaY	);		
		//update the zoompage supp matrix
		((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		//apply the changes to the matrix used during pan
		matrix.postTranslate( deltaX, deltaY  );
		//apply the changes to the main image view
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

    /**
     * The drawable's intrinsic bounds mapped through the current matrix, i.e. where the image sits
     * in view coordinates.
     */
    protected RectF getBitmapRect() {
        Matrix m = matrix;
        RectF rect = new RectF(0, 0, 0, 0);
        if (iv != null) {
            rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(),
                    iv.getDrawable().getIntrinsicHeight());
        }
        m.mapRect(rect);
        return rect;
    }
}
