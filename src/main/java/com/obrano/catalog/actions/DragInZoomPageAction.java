package com.obrano.catalog.actions;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;

import java.util.Map;

/**
 * Pans the zoomed image of the catalog's current page by the "distanceX"/"distanceY" params. It
 * shifts the view's image matrix and the ZoomPage support matrix by the same amount, then re-lays
 * out the page's overlay children to follow the image.
 */
public class DragInZoomPageAction extends AbstractAction {
	private static final String TAG = "DragInZoomPageAction";
	Catalog target;
	int current_page;
	Page currentPage;

	ImageView iv;
	Matrix matrix;
	Matrix mSuppMatrix;

	public DragInZoomPageAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	@Override
	public void startAction() {
		LogUtils.LOGD(TAG, "true");

		matrix = new Matrix();

		target = (Catalog) getTargetObject();

		current_page = target.getCurrentPage();// obtenim el numero de la pàgina
		currentPage = (Page) target.getChildAt(current_page); // obtenim la
																// pàgina
																// actual.
		mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();
		
		iv = (ImageView)((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
		// From here on every translation goes into the view's own image matrix, which is set back
		// on the view after each change.
		matrix = iv.getImageMatrix();
        
		if(paramsObject.get("distanceX") != null) {
			// The params are negated before scrolling. "distanceY" is read only when "distanceX"
			// is present, and it must then be present too, since parsing a missing value throws.
			scrollBy(-Float.parseFloat(paramsObject.get("distanceX")),-Float.parseFloat(paramsObject.get("distanceY")));
		}
		
	}
	
	 /**
     * Scroll the iv by distanceX and distanceY in pixels. If the iv
     * view contains a rect that is bigger than the container rect, the iv
     * will not go further than the edge of the rect. If the rect is less wide
     * or less high than the iv view, the iv will not scroll further
     * than the center of the rect.
     * @param distanceX the number of pixels to scroll by on the X axis
     * @param distanceY the number of pixels to scroll by on the Y axis
     */
    public void scrollBy(float distanceX, float distanceY) {
        panBy(distanceX, distanceY);
    }
	
    /**
     * Scrolls the iv with deltaX and deltaY. Always calls center().
     * @param dx The distance to scroll in X direction
     * @param dy The distance to scroll in Y direction.
     */
    protected void panBy(float dx, float dy) {
        RectF rect = getBitmapRect();
        RectF srect = new RectF(dx, dy, 0, 0);
        // srect is clamped in place, so only the allowed part of the scroll is applied.
        updateRect(rect, srect);
		postTranslate(srect.left, srect.top);
		// Centering runs after the translate, so an image narrower or shorter than the view ends
		// up centred whatever the scroll was.
		center(true, true);
		
		
		 float currentScale = currentPage.getCurrentScaleFactor();
	        float scaleX = 0;
	        float scaleY = 0;
	        
	        // rect was measured before the pan, so the offset is added back only on an axis where
	        // the image is larger than the catalog. Example: xPos 100, scale 2, srect.left -30,
	        // rect.left -50 gives an overlay left of 200 - 30 - 50 = 120.
	        if(rect.width()>target.getObjectWidth()) {
	        	scaleX = srect.left;
	        }
	        if(rect.height()>target.getObjectHeight()) {
	        	scaleY = srect.top;
	        }
	        
		    // children from index 3 on are the page's overlay objects
		    int pageCount= currentPage.getChildCount();
			for (int i=3; i<pageCount; i++){
				
					
				AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
			
				child.layout((int) (child.getXPos()*currentScale+ scaleX + rect.left), (int) (child.getYPos()*currentScale+ scaleY + rect.top), (int) (child.getXPos()*currentScale+ scaleX + rect.left) + (int) (child.getObjectWidth()*currentScale), (int) (child.getYPos()*currentScale+ scaleY + rect.top) + (int) (child.getObjectHeight()*currentScale));
				
			
			}
        
    }
    
    /**
     * Clamps scrollRect.left/top so no bitmap edge moves inside the view edge. Results are
     * truncated to int. The later horizontal checks can override the earlier zeroing. Example:
     * view width 500, bitmap left -100, right 700, scroll -250: 700 - 250 = 450 <= 500, so the
     * scroll becomes 500 - 700 = -200.
     */
    protected void updateRect(RectF bitmapRect,RectF scrollRect) {
    	
        int width =  iv.getWidth();
        int height = iv.getHeight();

        if (bitmapRect.top >= 0 && bitmapRect.bottom <= height)
        	scrollRect.top = 0;
        if (bitmapRect.left >= 0 && bitmapRect.right <= width)
        	scrollRect.left = 0;
        if (bitmapRect.top + scrollRect.top >= 0 &&
            bitmapRect.bottom > height )
        	scrollRect.top = (int) (0 - bitmapRect.top);
        if (bitmapRect.bottom + scrollRect.top <= height - 0 &&
            bitmapRect.top < 0)
        	scrollRect.top = (int) (height - 0 - bitmapRect.bottom);
        if(bitmapRect.left + scrollRect.left >= 0)
        	scrollRect.left = (int) (0 - bitmapRect.left);
        if (bitmapRect.right + scrollRect.left <= width - 0)
            scrollRect.left = (int) (width - 0 - bitmapRect.right);
    }
    
    
    protected void center(boolean horizontal, boolean vertical) {
        RectF rect = getCenter(horizontal, vertical);
		if (rect.left != 0 || rect.top != 0) {
			postTranslate(rect.left, rect.top);
		}
    }
    
    /**
     * Returns the needed correction in left/top; right/bottom are always 0. Example: view height
     * 800, image height 600, top 50 gives deltaY = (800 - 600)/2 - 50 = 50.
     */
    protected RectF getCenter(boolean horizontal, boolean vertical) {

        RectF rect = getBitmapRect();

        float deltaX = 0, deltaY = 0;
        float height = rect.height();
        float width =  rect.width();

        if (vertical) {
            int viewHeight =  iv.getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height)/2 - rect.top;
            } else if (rect.top > 0 ) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = (float) iv.getHeight() - rect.bottom;
            }
        }

        if (horizontal) {
        	int viewWidth = iv.getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width)/2 - rect.left;
            } else if (rect.left > 0 ) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = (float) iv.getWidth() - rect.right;
            }
        }
        return new RectF(deltaX,deltaY,0,0);
    }
    
    /**
     * Both matrices get the same translation, so the ZoomPage support matrix stays in step with
     * what the view shows.
     */
    protected void postTranslate(float deltaX, float deltaY) {
        mSuppMatrix.postTranslate(deltaX, deltaY);
        ((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
        matrix.postTranslate(deltaX, deltaY);
        iv.setImageMatrix(matrix);
        iv.invalidate();
    }

    /**
     * This method returns the bitmaprect scaled by whatever zoom level is used and including any translation
     * that is done on the image.
     * @return a RectF that describes a transformed rect to the bitmap values
     */
    protected RectF getBitmapRect() {
    	// m is the view's image matrix, so the rect reflects the current scale and translation.
    	// The view must hold a drawable.
    	Matrix m = matrix;
        RectF rect = new RectF(0, 0,
        		iv.getDrawable().getIntrinsicWidth(),
        		iv.getDrawable().getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
		}
	
}
