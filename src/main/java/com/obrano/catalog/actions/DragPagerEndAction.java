/*
 * Animates the catalog's current slideshow pager, and its neighbours where they exist, from a
 * position offset by the "move_distance" parameter back to where each rests, over a 500 ms eased
 * tween. startAction reads the resting positions, places the neighbours one catalog width to each
 * side and disables triggers on every pager involved. The tween callback then lays them all out by
 * the same shared span on each tick. onFinished writes the resting X positions back and re-enables
 * triggers, so the pagers take no input while they slide.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPager;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

/**
 * 
 *         Animates the dragged DiaporamaPager on the X axis until it reaches
 *         a fixed end
 */
public class DragPagerEndAction extends AbstractAction{

  private static final String TAG = "DragPagerEndAction";

  /**
   * Neighbours of the current pager; each is assigned only when that neighbour exists, and every
   * later use repeats the same existence check.
   */
  DiaporamaPager nextPager,
                 prevPager;

  /**
   * Resting X positions (xInit*), the per-tick eased offset shared with the tween callback, and
   * the starting bounds of each neighbour as laid out on the first frame.
   */
  int            xInitCurrentPager,
                 xInitNextPager,
                 xInitPrevPager,
                 xCurrentPagerSpan,
                 nextPagerXPos,
                 nextPagerYPos,
                 nextPagerObjWidth,
                 nextPagerObjHeight,
                 prevPagerXPos,
                 prevPagerYPos,
                 prevPagerObjWidth,
                 prevPagerObjHeight;

  // --------------------------------------- Constructor
  // --------------------------------------------

  public DragPagerEndAction(AbstractContainer p_container_initiator,
                            AbstractContainer p_caller_handler,
                            Object p_target_object,
                            Boolean p_is_up_event,
                            Map<String, String> p_params_object) {
    super(p_container_initiator,
          p_caller_handler,
          p_target_object,
          p_is_up_event,
          p_params_object);
  }

  // --------------------------------------- End Constructor
  // -----------------------------------------

  // --------------------------------------- Override Methods
  // ----------------------------------------

  @Override
  public void startAction() {
    LogUtils.LOGD(TAG, " begin");
    Catalog target = (Catalog) getTargetObject();
    final int current_pager = target.getCurrentPager();

    // Pager n is read as the child at pages.size() + n, so the pager views follow the page views
    // among the catalog's children.
    final DiaporamaPager currentPager = (DiaporamaPager) target.getChildAt(target.getPages().size()
                                                                           + current_pager);

    // Triggers stay off until onFinished, so touches cannot start another action on a pager
    // mid-slide.
    currentPager.disableTriggers();

    xInitCurrentPager = (int) currentPager.getXPos();

    // Starting X of the slide: for a resting X of 0 and a move_distance of -120, the pager begins
    // at -120 and eases back to 0.
    final int currentPagerXPos = xInitCurrentPager
                                 + Integer.parseInt(paramsObject.get("move_distance"));
    final int currentPagerYPos = (int) currentPager.getYPos();

    final int currentPagerObjWidth = (int) currentPager.getObjectWidth();
    final int currentPagerObjHeight = (int) currentPager.getObjectHeight();

    // Zeroed so neighbour bounds from an earlier run of this action do not remain when a neighbour
    // is absent.
    nextPagerXPos = 0;
    nextPagerYPos = 0;
    nextPagerObjWidth = 0;
    nextPagerObjHeight = 0;

    prevPagerXPos = 0;
    prevPagerYPos = 0;
    prevPagerObjWidth = 0;
    prevPagerObjHeight = 0;

    // A next pager exists only when the current one is not the last.
    if(current_pager < target.getPagers().size() - 1) {
      nextPager = ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager
                                                      + 1));

      nextPager.disableTriggers();

      // Neighbours rest exactly one catalog width away, derived from the current pager's resting X
      // rather than read from the neighbour itself.
      xInitNextPager = xInitCurrentPager + (int) target.getObjectWidth();

      // With width 800 and the example above, the next pager starts at 680 and ends at 800.
      nextPagerXPos = (int) target.getObjectWidth() + currentPagerXPos;
      nextPagerYPos = (int) nextPager.getYPos();

      nextPagerObjWidth = (int) nextPager.getObjectWidth();
      nextPagerObjHeight = (int) nextPager.getObjectHeight();
    }

    // A previous pager exists only when the current one is not the first.
    if(current_pager != 0) {
      prevPager = ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager
                                                      - 1));

      prevPager.disableTriggers();

      xInitPrevPager = xInitCurrentPager - (int) target.getObjectWidth();

      prevPagerXPos = currentPagerXPos - (int) target.getObjectWidth();
      prevPagerYPos = (int) prevPager.getYPos();

      prevPagerObjWidth = (int) prevPager.getObjectWidth();
      prevPagerObjHeight = (int) prevPager.getObjectHeight();
    }
    new Tween(new Tween.TweenCallback() {
      @Override
      public void onTick(float time, long duration) {

        // The span eases from 0 to move_distance, and subtracting it from every starting X moves
        // all three pagers together; on the last tick the current pager is back at
        // xInitCurrentPager.
        xCurrentPagerSpan = (int) Tween.strongEaseInOut(time,
                                                        0,
                                                        currentPagerXPos - xInitCurrentPager,
                                                        duration);

        // Draw the current pager
        currentPager.layout(currentPagerXPos - xCurrentPagerSpan,
                            currentPagerYPos,
                            currentPagerXPos - xCurrentPagerSpan + currentPagerObjWidth,
                            currentPagerYPos + currentPagerObjHeight);
        // Draw the next pager
        if(current_pager < target.getPagers().size() - 1) {
          nextPager.layout(nextPagerXPos - xCurrentPagerSpan,
                           nextPagerYPos,
                           nextPagerXPos - xCurrentPagerSpan + nextPagerObjWidth,
                           nextPagerYPos + nextPagerObjHeight);
        }
        // Draw the prev pager
        if(current_pager != 0) {
          prevPager.layout(prevPagerXPos - xCurrentPagerSpan,
                           prevPagerYPos,
                           prevPagerXPos - xCurrentPagerSpan + prevPagerObjWidth,
                           prevPagerYPos + prevPagerObjHeight);
        }
      }

      @Override
      public void onFinished() {
        // Positions are committed only once the slide ends; during the tween only layout bounds
        // change.
        currentPager.setXPos(xInitCurrentPager + "");
        currentPager.enableTriggers();
        if(current_pager < target.getPagers().size() - 1) {
          nextPager.setXPos(xInitNextPager + "");
          nextPager.enableTriggers();
        }
        if(current_pager != 0) {
          prevPager.setXPos(xInitPrevPager + "");
          prevPager.enableTriggers();
        }
      }
    }).start(500);
  }

  // --------------------------------------- End Override Methods
  // -------------------------------------

}
