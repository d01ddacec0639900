/*
 * Popup menu built on a PopupWindow. The constructor takes an anchor rectangle given by x, y, w
 * and h, plus a parent view; it inflates the popup layout and makes a touch outside the window
 * dismiss it. Callers add ActionItemMulti entries, then call one of the show methods, and each
 * show method runs preShow first to set the background, size and touch flags. show builds one row
 * per item, measures the content and places it against the screen edge. showDropDown hangs the
 * popup below the view, while showLikeQuickAction centres it across the screen above or below the
 * anchor.
 */
package com.obrano.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrano.R;

import java.util.ArrayList;

public class QuickActionMulti  {
    /**
     * Anchor rectangle (left, top, width, height), read by show and showLikeQuickAction to place
     * the popup.
     */
    protected int x = 0;
    protected int y = 0;
    protected int w = 0;
    protected int h = 0;
    /**
     * Codes read by setAnimationStyle; any other value given to setAnimStyle leaves the window's
     * animation as it was.
     */
    protected final int ANIM_REFLECT = 4;
    protected final int ANIM_AUTO = 5;

    protected final PopupWindow window;
    protected final WindowManager windowManager;
    protected View view;
    private final View root;
    private Drawable background = null;
    private final Context context;

    private final ImageView mArrowUp;

    private final LayoutInflater inflater;
    private int animStyle;

    /**
     * Entries are turned into views only when show calls createActionList.
     */
    private ArrayList<ActionItemMulti> actionList;
    private ViewGroup mTrack;

    public QuickActionMulti(int w, int h, int x, int y, Context context, View view) {
    	this.w=w;
    	this.h=h;
    	this.x=x;
    	this.y=y;
    	this.view = view;
        this.context = context;
        window = new PopupWindow(this.context);
        // ACTION_OUTSIDE reaches this handler because preShow makes the window outside-touchable;
        // every other touch returns false and goes on to the content.
        window.setTouchInterceptor(new View.OnTouchListener() { 
          
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	window.dismiss();
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        actionList = new ArrayList<ActionItemMulti>();

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so root has no layout params until show or showLikeQuickAction
        // assigns them.
        root = inflater.inflate(R.layout.popup_multi, null);

        mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);


        window.setContentView(root);
        
        mTrack = (ViewGroup)root.findViewById(R.id.tracks);

        // The default, ANIM_AUTO, maps to the centred pop-down style.
        animStyle = ANIM_AUTO;

    }

    /**
     * Runs before every show. When no background has been set, an empty BitmapDrawable is applied
     * so that the window always has one.
     */
    protected void preShow() {
        if(root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        if(background == null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            window.setBackgroundDrawable(background);
        }
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);        
        window.setOutsideTouchable(true);
        
        window.setContentView(root);
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void addActionItem(ActionItemMulti action) {
        actionList.add(action);
    }

    /**
     * Each call appends one row per entry to mTrack, so calling show again on the same instance
     * adds all the entries a second time.
     */
    public void show () {

        preShow();

        Rect anchorRect = new Rect(x, y, x + w, h + y);

        createActionList();

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured after the rows are added, so rootWidth includes every item.
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth  = root.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        //automatically get X coord of popup (top left)
        int xPos ;
        // Example: screen 1080 wide, anchor left 900, w 100, popup 300 wide. 900+300 is past the
        // edge, so xPos = 900-(300-100) = 700, which lines the popup's right edge up with the
        // anchor's at 1000. If the popup fits and the anchor is wider than it, the popup is
        // centred on the anchor; otherwise it starts at the anchor's left edge.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth-w);
        } else {
            if (w > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
        }
        // The popup's top is placed at the anchor's top, not below it.
        int yPos = y ; 


        // display on bottom

        	showArrow(R.id.arrow_up, anchorRect.centerX()-xPos);

        setAnimationStyle(screenWidth, anchorRect.centerX(), true);

        // With NO_GRAVITY, xPos and yPos are taken from the top-left corner; the view only
        // supplies the window to attach to.
        window.showAtLocation(this.view, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        switch (animStyle) {

            case ANIM_REFLECT:
                window.setAnimationStyle((onTop ? R.style.PopDownMenu_Reflect : R.style.PopDownMenu_Reflect));
                break;

            case ANIM_AUTO:
                window.setAnimationStyle((onTop ? R.style.PopDownMenu_Center : R.style.PopDownMenu_Center));
                break;
            default:
            	break;
        }
    }

    /**
     * Inflates one popup_multi_item row per entry in the order the entries were added, fills in
     * its icon and title, and attaches the entry's listener. Tapping a row does not close the
     * popup; the listener has to call dismiss for that.
     */
    private void createActionList() {

    	int actionListSize = actionList.size();
    	for (int i = 0; i < actionListSize; i++) {
    		String title = actionList.get(i).getText();
    		Drawable icon = actionList.get(i).getIcon();
    		View.OnClickListener listener = actionList.get(i).getListener();

    		View container = inflater.inflate(R.layout.popup_multi_item, null);
    		ImageView multi_icon = (ImageView)container.findViewById(R.id.multi_icon);
    		TextView multi_text = (TextView)container.findViewById(R.id.multi_title);

    		multi_icon.setImageDrawable(icon);
    		multi_text.setText(title);

    		container.setOnClickListener(listener);

    		// Rows are made focusable and clickable so they react to both key and touch selection.
    		container.setFocusable(true);
    		container.setClickable(true);

    		mTrack.addView(container);
    	}
    }


    /**
     * Centres the up arrow on requestedX, which is the anchor centre measured from the popup's
     * left edge. Example: anchor centre 750, xPos 700, arrow 20 wide gives a left margin of 50-10
     * = 40. It relies on root having been measured just before, so that the arrow's measured width
     * is set.
     */
    private void showArrow(int whichArrow, int requestedX) {
        final View showArrow = mArrowUp;
        final int arrowWidth = mArrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        param.leftMargin = requestedX - arrowWidth / 2;

    }

    public void showDropDown() {
        showDropDown(0,0);

    }

    /**
     * Shows the popup below the view passed to the constructor, moved by the offsets. The anchor
     * rectangle is not used, and no item rows are built here.
     */
    public void showDropDown(int xOffset, int yOffset) {
        preShow();
        window.setAnimationStyle(R.style.PopDownMenu_Center);
        window.showAsDropDown(view, xOffset, yOffset);
    }

    public void showLikeQuickAction() {
        showLikeQuickAction(0,0);
    }

    /**
     * Centres the popup across the screen and puts it just above the anchor, or just below it when
     * the popup is taller than the anchor's top. Example: top 200, bottom 260, popup 300 tall; 300
     * > 200, so yPos = 260 + yOffset. Item rows are not built here.
     */
    public void showLikeQuickAction(int xOffset, int yOffset) {
        preShow();
        window.setAnimationStyle(R.style.PopDownMenu_Center);

        Rect anchorRect = new Rect(x, y, x + w, h + y);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth  = root.getMeasuredWidth();
        int rootHeight = root.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        int xPos = ((screenWidth - rootWidth) / 2) + xOffset;
        int yPos = anchorRect.top - rootHeight + yOffset;

        if (rootHeight > anchorRect.top) {
            yPos = anchorRect.bottom + yOffset;
            window.setAnimationStyle(R.style.PopDownMenu_Center);
        }

        window.showAtLocation(this.view, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void dismiss() {
        window.dismiss();
    }
}
