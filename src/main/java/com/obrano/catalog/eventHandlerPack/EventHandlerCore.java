/*
 * Turns raw touch, gesture, pinch and text-input events on catalog views into named events, each
 * with a map of string parameters, and sends them to registered EventHandler objects.
 * registerHandler adds each handler to a static list used by dispatch, and to three instance
 * indexes (by target, by listener method and by trigger) that filterHandlers and removeHandler
 * search. For native handlers it also builds a GestureDetector and a ScaleGestureDetector and
 * installs one touch listener on the target. onDown resets the shared static gesture state,
 * onScroll and onFling update it, and the touch listener reads it on ACTION_UP to choose among
 * flingToLeft, flingToRight and actionUp.
 */
package com.obrano.catalog.eventHandlerPack;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.EditTextBackEvent;
import com.obrano.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class EventHandlerCore extends GestureDetector.SimpleOnGestureListener {

	/**
	 * These detectors are replaced on every native registration, and the touch listener reads the
	 * fields when each event arrives, so every listener from this instance feeds the most recently
	 * created detectors.
	 */
	ScaleGestureDetector mScaleDetector;
	View.OnTouchListener gestureListener;
	GestureDetector gestureDetector;
	protected ScaleListener mScaleListener;
	/**
	 * Raw Y of the previous scroll event; it is the baseline for the per-step difY.
	 */
	float  ePrev;
	/**
	 * Makes sure the synthetic pinchEnd from the touch listener is sent at most once per gesture;
	 * onDown clears it.
	 */
	boolean pinchEndSent;
	/**
	 * These static fields are shared by all instances and live across gestures until the next
	 * onDown resets them.
	 */
	public static float difX = 0;
	public static float difY = 0;
	public static float move_distance = 0.0f;
	public static float move_distance_y = 0.0f;
	public static float total_move_on_y = 0.0f;
	
	/**
	 * Gesture state. onDown sets NONE, scrolling sets DRAG unless the mode is ZOOM, pinching sets
	 * ZOOM only from NONE or ZOOM, and a fling sets FLING unless the mode is ZOOM.
	 */
	public static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int FLING = 3;
	public static int mode = NONE;
	
	Map<String, List<EventHandler>> byTrigger = new HashMap();
	Map<Method, List<EventHandler>> byListener = new HashMap();
	Map<Object, List<EventHandler>> byTarget = new HashMap();
	/**
	 * Edit texts that already carry this instance's TextWatcher, so registering a second handler
	 * on the same Txt does not stack watchers.
	 */
	List<Object> watchedTxts = new Vector<Object>();
	
	public static ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	
	/**
	 * Integer difX values of the current gesture, one per scroll step; onFling reads their signs
	 * to pick a direction.
	 */
	public static List<Integer> difScroll = new Vector<Integer>(0);
	
	/**
	 * The container touched most recently; gesture callbacks use it as the dispatch target.
	 */
	AbstractContainer view;
	
	private static final String TAG = "EventHandlerCore";
	

	
	public EventHandlerCore() {
	}
	
	
	/**
	 * Compares triggers with equals and targets by identity. For example, dispatch("drag", p, v)
	 * runs only those "drag" handlers whose target is the very object v, while a null target runs
	 * every "drag" handler.
	 */
	public static void dispatch( String eventTrigger, Map<String, String> params , Object eventTarget ){
		for(int i=0; i < handlers.size(); i++){
			
			if ( eventTrigger.equals( handlers.get(i).getEventTrigger() ) ) {
				
				if( eventTarget != null ) {
					if( eventTarget == handlers.get(i).getTarget() )
						handlers.get(i).doAction(params);
				} else {
					handlers.get(i).doAction(params);
				}
				
			}
			
		}
	}
	
	
	/**
	 * A native handler must have a target that is a View and an AbstractContainer, because it is
	 * cast to both; a missing target throws Error. Every handler, native or not, is added to all
	 * four collections, and adding the same handler twice stores it twice.
	 */
	public void registerHandler( EventHandler handler ) {
		if( handler.getIsNative() ) {
			if( handler.getTarget() == null ){
				throw new Error(" If event is native a target is compulsory");
			}
		
			mScaleListener = new ScaleListener();
			mScaleDetector = new ScaleGestureDetector( ((View) handler.getTarget()).getContext() , mScaleListener); 
			gestureDetector = new GestureDetector(((View) handler.getTarget()).getContext(), this, null, true);
		
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					view = (AbstractContainer) v;
					Map<String, String> params;
					// With two or more pointers only the scale detector is involved; the
					// single-pointer gesture detector gets none of these events.
					if( event.getPointerCount() > 1 ) {
						// The scale detector only gets the event while both pointers are inside the view
						if( event.getX(1) < v.getWidth() &&
			event.getY(1) < v.getHeight() &&
			event.getX(1) >= 0 &&
			event.getY(1) >= 0 &&
			event.getX(0) < v.getWidth() &&
			event.getY(0) < v.getHeight() &&
			event.getX(0) >= 0 &&
			event.getY(0) >= 0   )
							mScaleDetector.onTouchEvent(event);
						else if ( !pinchEndSent && mScaleDetector.isInProgress() &&
								( mode == NONE || mode == ZOOM ) ){
							// When a finger leaves the view mid-pinch the detector stops receiving
							// events and cannot end the pinch itself, so pinchEnd is sent here
							// instead, once.
							mode = ZOOM;
							params = new HashMap();
							params.put( "onScaleEnd", "onScaleEndTrue" );
							dispatch("pinchEnd", params, view);
							pinchEndSent = true;
							
						}
						
					}
					if( event.getPointerCount() == 1 ) {
							// Feeding the gesture detector before the ACTION_UP check matters: if
							// onFling fires on this up event it sets mode to FLING, so the DRAG
							// branch below does not send a second fling.
							gestureDetector.onTouchEvent(event);
						
					}
				
					
					
					if ( event.getPointerCount() == 1 &&  event.getAction() == MotionEvent.ACTION_UP  ) {
						if( mode == DRAG  ) {
							// A drag that ends without a detected fling still counts as one if it
							// covered half the object's width. Example: width 400 gives a
							// threshold of 200, so move_distance -250 sends flingToLeft and 150
							// sends actionUp.
							if( Math.abs(move_distance) >= (int)view.getObjectWidth()/2 ) {
							
							mode = FLING;
							params = new HashMap();
							params.put( "move_distance", "" + (int)move_distance );
							params.put( "from_action_up", "true" );
								if( move_distance < 0) {
									LogUtils.LOGD(TAG, "flingtoLeft in dragtrue");
									dispatch("flingToLeft", params, view);
								} else {
									LogUtils.LOGD(TAG, "flingtoRight in dragtrue");
									dispatch("flingToRight", params, view);
								}
							
							} else {
								params = new HashMap();
								params.put( "move_distance", "" + (int)move_distance );
								LogUtils.LOGD(TAG, "drag end true");
								dispatch("actionUp", params, view);
								
							}
						}
						LogUtils.LOGD(TAG, "total move on y " + total_move_on_y);
						
						// Sent on every single-pointer release, whatever the mode.
						params = new HashMap();
						params.put( "total_move_on_y", "" + (int)total_move_on_y );
						dispatch("actionUpIn3DMode", params, view);
						
					}
					
				
					return true;
				}
		};
		
		// Text inputs get their editor listeners only here, inside the native branch.
		if( handler.getTarget() instanceof Txt ){
		
		final Txt tmpTxt = (Txt) handler.getTarget();
		
		if( "input".equals( tmpTxt.getTxtType() ) ) {
			
			final EditTextBackEvent editTxt = tmpTxt.getEditText();
			editTxt.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if ( hasFocus ) {
						// On focus the current text is stored and the soft keyboard shown. An
						// "editText" input is always cleared; other inputs are cleared only while
						// they still show the default search string.
						tmpTxt.setEditTextActualContent( editTxt.getText() );
						LogUtils.LOGD(TAG, "actual edit text content " + tmpTxt.getEditTextActualContent());
						LogUtils.LOGD(TAG, "actual edit text content from var " + editTxt.getText());

						InputMethodManager imm = (InputMethodManager)editTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    			imm.showSoftInput(editTxt, 0);
		    			if( !"editText".equals(tmpTxt.getInternalId()) ){
		    			if( (editTxt.getText() + "").equals( editTxt.getContext().getResources().getString(R.string.search_default_value)) )
		    				editTxt.setText("");
		    			} else {
		    				editTxt.setText("");
		    			}
		    			} 
			}
				});
			
			// The search and done IME actions and an Enter key-down all submit the text as
			// tapOnEditTxt; any other action is left unhandled.
			editTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			        boolean handled = false;
			        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			        	Map<String, String> params = new HashMap();
				    	params.put("text", editTxt.getText()+ "");
						dispatch("tapOnEditTxt", params, tmpTxt);
			            handled = true;
			        }
			        
			        return handled;
			    }
			});
			
			// A Handler built without arguments uses the current thread's Looper, so the delayed
			// suggestion dispatch runs on the thread that registered the handler.
			final Handler suggestionHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            case 1:
		            	if( !"editText".equals(tmpTxt.getInternalId()) ) {
		            		Map<String, String> params = new HashMap();
					    	params.put("text", editTxt.getText() + "");
							dispatch("tapOnEditTxt", params, tmpTxt);
		            	}
		                break;
		            }
		        }
			};
			
			if( !watchedTxts.contains( editTxt ) ) {
			watchedTxts.add( editTxt );
			editTxt.addTextChangedListener(new TextWatcher() {
			
				   public void onTextChanged(CharSequence s, int start, int before, int count) {
				      
				      
				   }

				   public void afterTextChanged(Editable s) {
					   
					   // Debounces suggestions. Each change drops any pending message and
					   // schedules a new one after 500 ms, so three keystrokes 100 ms apart give
					   // one dispatch 500 ms after the last. This happens only when the catalog
					   // info enables suggestions and the Txt allows text-change dispatch.
					   if ( (( Catalog ) ScopingManager.getInstance().getObjectById("catalog") ).getCatalogInfo().getShowSuggestionsInSearch() ) {
					   if( !"editText".equals(tmpTxt.getInternalId()) && tmpTxt.isDispatchTextChanged() ){
						 	suggestionHandler.removeMessages( 1 );
		    				suggestionHandler.sendEmptyMessageDelayed( 1, 500 );
					   }
					   }
				    
				   }

				   public void beforeTextChanged(CharSequence s, int start, int count,
				      int after) {
				   }
				});
			}
			
			
			editTxt.setOnKeyListener( new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// For "editText" the back key is consumed on both key-down and key-up but
					// dispatched only on key-up; for other inputs focus moves to the root view and
					// the key is passed on.
					if( keyCode == KeyEvent.KEYCODE_BACK ) {
						
						if( "editText".equals(tmpTxt.getInternalId()) ) {
							Map<String, String> params = new HashMap();
					    	params.put("keycodeBack", "true" + "");
							if( event.getAction() == KeyEvent.ACTION_UP )
								dispatch("tapOnEditTxt", params, tmpTxt);
							return true;
						} else {
							CatalogFragment.mRootView.requestFocus();
						}
						
					}
					return false;
					}
			}
			);
			
		}
	}
		
		((AbstractContainer)handler.getTarget()).setOnTouchListener(gestureListener);
		} 
		
		// Index lists are created lazily, the first time a key appears.
		if( byTarget.get( handler.getTarget() ) == null ) {
			byTarget.put( handler.getTarget(), new Vector<EventHandler>() );
		}
		byTarget.get( handler.getTarget() ).add( handler );
		

		if( byListener.get( handler.getListener() )  == null) {
			byListener.put( handler.getListener(), new Vector<EventHandler>() );
		}
		byListener.get( handler.getListener() ).add( handler );
		

		if( byTrigger.get( handler.getEventTrigger() )  == null) {
			byTrigger.put( handler.getEventTrigger(), new Vector<EventHandler>() );
		}
		byTrigger.get( handler.getEventTrigger() ).add( handler );
		
		handlers.add(handler);
		
	}
	
	

	/**
	 * An explicit handler takes priority over the filters. With every argument null,
	 * filterHandlers returns an empty list and nothing is removed. toClear is a separate list, so
	 * deleting does not disturb the loop over it.
	 */
	public void removeHandler( String eventTrigger, Method eventListener , Object eventTarget, EventHandler eventHandler ) {
		
		List<EventHandler> toClear = new Vector<EventHandler>();
		
		if( eventHandler != null ) {
			toClear.add( eventHandler );
		} else {
			toClear = filterHandlers( eventTrigger, eventListener , eventTarget );
		}
		
		int toClearSize = toClear.size();
		
		for( int i=0; i < toClearSize; i++ ) {
			deleteHandler( toClear.get(i) );
		}
	}
	
	
	
	/**
	 * Removes every occurrence by identity. The i-- after each removal rechecks the slot that the
	 * next element shifted into. The handler's trigger must still have a list in byTrigger;
	 * emptied byTrigger lists keep their key, while removeFromIndex drops empty keys.
	 */
	private void deleteHandler( EventHandler handler ) {
		removeFromIndex( byTarget, handler.getTarget(), handler );
		removeFromIndex( byListener, handler.getListener(), handler );
		if(handler.getIsNative()) {
		}
		for(int i=0; i < handlers.size(); i++) {
			if( handlers.get(i) == handler )
				handlers.remove(i--);
		}
		
		for(int i=0; i < byTrigger.get( handler.getEventTrigger() ).size(); i++) {
			if( byTrigger.get( handler.getEventTrigger() ).get(i) == handler  )
				byTrigger.get( handler.getEventTrigger() ).remove(i--);
		}
	}
	
	private static <K> void removeFromIndex( Map<K, List<EventHandler>> index, K key, EventHandler handler ) {
		List<EventHandler> list = index.get( key );
		if( list == null )
			return;
		// Iterating backwards means a removal never shifts an element that has not been checked
		// yet.
		for( int i = list.size() - 1; i >= 0; i-- ) {
			if( list.get(i) == handler )
				list.remove(i);
		}
		if( list.isEmpty() )
			index.remove( key );
	}
	
	
	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
        	
        	// Once a drag or fling has begun, pinches are ignored until the next onDown resets the
        	// mode to NONE.
        	if( mode == NONE || mode == ZOOM ) {
        		 mode = ZOOM;
        		 LogUtils.LOGD(TAG, "on scale true");
        		 Map<String, String> params = new HashMap();
        		 params.put("detectorScaleFactor", "" + detector.getScaleFactor());
        		 params.put("detectorFocusX", "" + detector.getFocusX());
        		 params.put("detectorFocusY", "" + detector.getFocusY());
        		 dispatch("pinch", params, view);
        		
        	
             
        	}
        	
            return true;
        }
        
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        	if( mode == NONE || mode == ZOOM ) {
       		 mode =  ZOOM;
       		 Map<String, String> params = new HashMap();
    		 params.put("onScaleEnd", "onScaleEndTrue" + "");
    		 dispatch("pinchEnd", params, view);
       	}
        	
        } 
    }
	
	/**
	 * Returns false while zooming, so the scroll is not consumed.
	 */
	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX,
			float distanceY) {
		
		boolean res = true;
		
		if( e1 == null || e2 == null )
			return false;
		
		// The first scroll of a gesture takes its Y baseline from the down event.
		if( mode == NONE  ) {
			ePrev = e1.getRawY();
		}
		
		if( mode != ZOOM   ) {
				Map<String, String> params;
			
				mode = DRAG;
				
				// difX is measured from the down event in the touched view's own coordinates, and
				// the drag moves that view by move_distance. So difX is the step since the last
				// drag, and move_distance, the sum of the steps, is the finger's offset.
				// difY is the raw-Y step since the last scroll.
				difX = e2.getX() - e1.getX();
				difY = e2.getRawY() - ePrev;
				ePrev = e2.getRawY();
				
				// Stored as an int, so a sub-pixel step becomes 0; onFling skips such zero
				// entries.
				difScroll.add((int)difX);
		
				move_distance += difX;
				
				// move_distance_y holds only the latest step, and total_move_on_y adds up the
				// steps. Example: down at raw Y 300 and scrolls at 290 and 275 give steps -10 and
				// -15, for a total of -25.
				move_distance_y = difY;
				total_move_on_y += move_distance_y;
				
				
				params = new HashMap();
				params.put( "move_distance", "" + (int)move_distance );
				params.put( "move_distance_y", "" + (int)move_distance_y );
				params.put( "distanceX", "" + distanceX);
				params.put( "distanceY", "" + distanceY);
				dispatch("drag", params, view);
				
		} else {
			res = false;
		}
		
		return res;
	}
	

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ){

		if( e1 == null || e2 == null )
			return false;

		if( mode != ZOOM ) {
			mode = FLING;
			
			
			LogUtils.LOGD(TAG, "flingtrue");
			
			Map<String, String> params = new HashMap();
			params.put( "move_distance", "" + (int)move_distance );
			params.put( "velocityX", "" + (int)Math.abs(velocityX) );
			
			// The direction comes from the last non-zero step, after trailing zeros are removed.
			// Example: [12, 5, 0, 0] becomes [12, 5], and 5 > 0 sends flingToRight. If every entry
			// is zero, no directional fling is sent.
			if(difScroll != null){
				
				int nDif = difScroll.size();
				
				if (nDif != 0) { 
					while(difScroll != null && difScroll.get(nDif-1) == 0) {
						difScroll.remove(nDif - 1); 
						nDif--;
						if (nDif == 0)
							break;
						}
					}
				
				
				if(nDif!=0){
					if(difScroll.get(nDif - 1) > 0){
						LogUtils.LOGD(TAG, "flingtoRighttrue");
						dispatch("flingToRight", params, view);						
					} else {	
						LogUtils.LOGD(TAG, "flingtoLefttrue");
						dispatch("flingToLeft", params, view);
					}
				}
			} 
			
			final float diffX = e2.getX() - e1.getX();
			final float diffY = e2.getY() - e1.getY();
			final float time = e2.getEventTime() - e1.getEventTime();

			
			// The generic fling is sent only when either axis exceeds 800 in the detector's
			// velocity units, pixels per second.
			if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
				params = new HashMap();
				params.put( "diffX", "" + diffX );
				params.put( "diffY", "" + diffY );
				params.put( "velocityX", "" + velocityX );
				params.put( "velocityY", "" + velocityY );
				params.put( "time", "" + time );
				dispatch("fling", params, view);
			}
			
			// Sent on every fling outside ZOOM, whatever the speed.
			params = new HashMap();
			params.put( "move_distance_y", "" + (int)move_distance_y );
			params.put( "total_move_on_y", "" + (int)total_move_on_y );
			params.put( "velocityY", "" + (int)Math.abs(velocityY) );
			dispatch("flingIn3DMode", params, view);
			
		
		} else
			return false;
		
		return true;
	}
	
	/**
	 * Returning true lets GestureDetector go on reporting scroll, fling and tap callbacks for this
	 * gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		LogUtils.LOGD(TAG, "on down is true");
		mode = NONE;
		pinchEndSent = false;
		difScroll = new Vector<Integer>(0);
		move_distance = 0.0f;
		move_distance_y = 0.0f;
		total_move_on_y = 0.0f;
		difX = 0.0f;
		difY = 0.0f;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onDoubleTap( MotionEvent e ) {
		LogUtils.LOGD(TAG,"double tap true" );
		Map<String, String> params = new HashMap();
		params.put( "startPointX", "" + e.getX() );
		params.put( "startPointY", "" + e.getY() );
		// The gesture detector reports double taps because this class, a SimpleOnGestureListener,
		// is also a double-tap listener.
		dispatch("doubleTap", params, view);
		return super.onDoubleTap(e);
	}
	
	@Override
	public boolean onSingleTapConfirmed( MotionEvent e ) {
		LogUtils.LOGD(TAG, "single tap confirmedtrue" );
		Map<String, String> params = new HashMap();
		params.put( "startPointX", "" + e.getX() );
		params.put( "startPointY", "" + e.getY() );
		dispatch("singleTap", params, view);
		return false;
	}
	
	

	/**
	 * Narrows in priority order. A trigger selects from byTrigger, then the list is filtered by
	 * listener hashCode and by target identity. Without a trigger, a listener selects from
	 * byListener and is then filtered by target. A target alone selects from byTarget. The result
	 * is always a new list and never null.
	 */
	private List<EventHandler> filterHandlers( String eventTrigger, Method eventListener , Object eventTarget ) {
		List<EventHandler> foundHandlers = new Vector<EventHandler>();
		List<EventHandler> tmpByListener = new Vector<EventHandler>();
		List<EventHandler> tmpByTarget = new Vector<EventHandler>();
		
		if( eventTrigger != null ) {
			
			int eventTriggerSize = byTrigger.get( eventTrigger ) == null ? 0 : byTrigger.get( eventTrigger ).size();
			
			for( int i=0; i < eventTriggerSize; i++) {
				foundHandlers.add( byTrigger.get( eventTrigger ).get(i) );
			}
			
			if( eventListener != null ) {
				int foundHandlersSize = foundHandlers.size();
				
				for( int i =0; i < foundHandlersSize; i++ ) {
					if( eventListener.hashCode() == foundHandlers.get(i).getListener().hashCode() )
						tmpByListener.add( foundHandlers.get(i) );
				}
				
				foundHandlers = tmpByListener;
			}
			
			if( eventTarget != null ) {
				int foundHandlersSize = foundHandlers.size();
				
				for( int i =0; i < foundHandlersSize; i++ ) {
					if( foundHandlers.get(i).getTarget() == eventTarget )
						tmpByTarget.add( foundHandlers.get(i) );
				}
				
				foundHandlers = tmpByTarget;
			}
			
		} 
		else if( eventListener != null ) {
			
			int eventListenerSize = byListener.get(eventListener) == null ? 0 : byListener.get(eventListener).size();
			
			for( int i=0; i < eventListenerSize; i++ ){
				foundHandlers.add( byListener.get(eventListener).get(i) );
			}
			
			if( eventTarget != null ) {
				int foundHandlerSize = foundHandlers.size();
				
				for( int i=0; i < foundHandlerSize; i++ ) {
					if( foundHandlers.get(i).getTarget() == eventTarget )
						tmpByTarget.add( foundHandlers.get(i) );
				}
				
				foundHandlers = tmpByTarget;

			}
		}
		 
		else if( eventTarget != null ) {
			int eventTargetSize = byTarget.get(eventTarget) == null ? 0 : byTarget.get(eventTarget).size();
			for(int i =0; i < eventTargetSize; i++) {
				foundHandlers.add( byTarget.get(eventTarget).get(i) ); 
			}
		} 
		else {
			foundHandlers = new Vector<EventHandler>();
		}
		
		return foundHandlers;
		
	}
	
	
	
}
