/*
 * Animates a fling on a summary scroll's rows, then settles them into a resting position.
 * startAction disables the scroll's triggers, reads the fling distance from the action parameters
 * and runs a tween that moves every row by eased steps. That tween is clamped so the first row's
 * top never goes below mid-height and the last row's bottom never rises above it. When it
 * finishes, the rows' total height picks a settling tween: content taller than the scroll is
 * snapped to its top or bottom edge, and content that fits is centred. The static animation flag
 * is true only while a settling tween runs, and endAction re-enables the triggers.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

public class FlingInSummaryAction extends AbstractAction {

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------
    private static final String TAG = "FlingInSummaryAction";

    /**
     * Taken from the initiator; its rows are moved in place by every tween below, so the row list
     * must not be empty, since get(0) and get(size - 1) are read on each tick.
     */
    SummaryScroll summaryScroll;
    Catalog target;
    /**
     * Signed total distance of the fling: a negative value moves the rows up and a positive value
     * moves them down.
     */
    int move_distance_y;
    /**
     * Parsed value divided by 1000 with integer division, so 2500 becomes 2 and any value below
     * 1000 in magnitude becomes 0.
     */
    int velocityY;
    /**
     * Gap counted below each row, both in the total content height and in the last row's bottom
     * edge.
     */
    int topMargin;
    Tween tween;
    DiaporamaPage diapoPage3D;
    /**
     * Scratch value shared by all the tick and finish callbacks; it is rewritten for every row
     * before use.
     */
    int newYPos;
    /**
     * Cleared when a fling starts, set just before a settling tween starts and cleared when that
     * tween finishes.
     */
    public static boolean animation;

    public FlingInSummaryAction(AbstractContainer caller, AbstractContainer initiator,
            Object target, Boolean confirmation, Map<String, String> params) {
        // All arguments go unchanged to the base action; the fields are filled only when
        // startAction runs.
        super(caller, initiator, target, confirmation, params);

    }

    @Override
    public void startAction() {
        
        LogUtils.LOGD(TAG, "" + true);

        // Reset first so a flag left set by an earlier fling's settle does not stay true while
        // this fling's first tween runs.
        FlingInSummaryAction.animation = false;

        // The initiator must be a SummaryScroll, or this cast throws ClassCastException; its
        // triggers stay disabled until endAction runs.
        summaryScroll = (SummaryScroll)this.getInitiatorObject();
        summaryScroll.disableTriggers();
        // Both keys must be present and hold integers; a missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));
        velocityY = Integer.parseInt(paramsObject.get("velocityY")) / 1000;
        target = (Catalog)this.getTargetObject();
        topMargin = target.getCatalogInfo().getMarginTop();

        // The fling tween writes new positions into the rows on every tick, so each tick must
        // apply only the change since the previous tick.
        tween = new Tween(new Tween.TweenCallback() {

            // Part of the eased offset already written to the rows by earlier ticks.
            int appliedSpan = 0;

            @Override
            public void onTick(float time, long duration) { 
                
                // Eased distance covered so far, from 0 toward |move_distance_y|; the sign is
                // applied afterwards so the easing always works on a positive range.
                int ySpan = (int) Tween.strongEaseOut(time, 0, Math.abs(move_distance_y), duration);
                
                if(move_distance_y < 0) {
                    
                    ySpan = -ySpan;
                    
                } 
                
                // Turns the cumulative offset into a per-tick delta: with move_distance_y = -300,
                // an eased offset of 120 and appliedSpan = -80, ySpan becomes -120 + 80 = -40 and
                // appliedSpan becomes -120.
                ySpan -= appliedSpan;
                appliedSpan += ySpan;
                
                boolean stopTween = false;
                
                // Keeps the first row's top from passing below mid-height. For a height of 800
                // (half 400), a first row at 350 and ySpan = 80, 430 > 400, so ySpan is cut to 50
                // and the tween stops.
                if((int)summaryScroll.getSummaryRows().get(0).getYPos() + ySpan > (int)summaryScroll.getObjectHeight() / 2) {
                    ySpan = (int)summaryScroll.getObjectHeight() / 2 - (int)summaryScroll.getSummaryRows().get(0).getYPos();
                    stopTween = true;
                }
                
                // vérifie que le bas du dernier ne remonte pas au-dessus de la moitié
                int lastRowYPos = (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
                
                // Keeps the last row's bottom plus its margin from rising above mid-height; the
                // delta is cut so that edge lands exactly on the half.
                if((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() +
                        lastRowYPos + topMargin + ySpan < ((int)summaryScroll.getObjectHeight() / 2)) {
                    
                    int halfHeight = (int)summaryScroll.getObjectHeight() / 2;
                    int lastYPos = (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
                    
                    int additionnalMin = halfHeight - (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() - lastYPos - topMargin;
                    ySpan = additionnalMin;
                    stopTween = true;
                }
                    
                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                
                // Every row moves by the same delta, so the rows keep their spacing. The stored
                // yPos is updated before layout, and layout then reads the new value.
                for(int rowIndex = 0; rowIndex < summaryScrollSumamryRowsSize; rowIndex++) {
                    
                    newYPos = (int)(summaryScroll.getSummaryRows().get(rowIndex).getYPos() + ySpan);
                    summaryScroll.getSummaryRows().get(rowIndex).setYPos("" + newYPos);
                    
                    summaryScroll.getSummaryRows().get(rowIndex).layout(
                            (int)summaryScroll.getSummaryRows().get(rowIndex).getXPos(),
                            (int)summaryScroll.getSummaryRows().get(rowIndex).getYPos(),
                            (int)summaryScroll.getSummaryRows().get(rowIndex).getXPos() + (int)summaryScroll.getSummaryRows().get(rowIndex).getObjectWidth(), 
                            (int)summaryScroll.getSummaryRows().get(rowIndex).getYPos() + (int)summaryScroll.getSummaryRows().get(rowIndex).getObjectHeight());
                    
                    
                    
                }
                
                // Stopped only after this tick's clamped delta has been applied, so the rows rest
                // exactly on the limit.
                if(stopTween) {
                    
                    tween.forceStop();
                    
                }
                
            }

            @Override
            public void onFinished() {
                
                LogUtils.LOGD(TAG, "on finished");
                
                // Sum of each row's height plus topMargin; e.g. 3 rows of 100 with a margin of 20
                // give 360.
                int total_height = 0;
                for(SummaryRow summaryRow : summaryScroll.getSummaryRows()) {
                    
                    total_height += (int)summaryRow.getObjectHeight() + topMargin;
                    
                }
                
                // Content taller than the scroll is snapped to the top or bottom edge; otherwise
                // the block is centred.
                if(total_height > (int)summaryScroll.getObjectHeight()) {
                    
                    LogUtils.LOGD(TAG, "total height > summary height");
                    
                    // A gap above the first row (its top between 0, excluded, and mid-height) is
                    // closed by moving every row up by that top offset, so the first row lands at
                    // 0.
                    if((int)summaryScroll.getSummaryRows().get(0).getYPos() <= (int)summaryScroll.getObjectHeight() / 2 && 
                            (int)summaryScroll.getSummaryRows().get(0).getYPos() > 0) {
                        
                        // animation pour caler en haut
                        
                        final int distance_to_move_on_y = (int)summaryScroll.getSummaryRows().get(0).getYPos();
                        
                        // Local tween, separate from the field. Its ticks lay rows out at stored
                        // yPos minus the absolute eased offset without touching yPos, so no
                        // per-tick delta is needed. The full shift is written to yPos only in
                        // onFinished.
                        Tween tween = new Tween(new Tween.TweenCallback() {

                            @Override
                            public void onTick(float time, long duration) {
                                
                                // décalage
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() - ySpan);
                                    
                                    summaryScroll.getSummaryRows().get(i).layout(
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos(), newYPos,
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos() + (int)summaryScroll.getSummaryRows().get(i).getObjectWidth(), 
                                            newYPos + (int)summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                    
                                }

                            }

                            @Override
                            public void onFinished() {
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                                    
                                }
                                
                                FlingInSummaryAction.animation = false;
                                
                                endAndClearAction();
                                
                            }
                        });
                        
                        FlingInSummaryAction.animation = true;
                        // Same duration as the fling tween; the action ends from this tween's
                        // onFinished, not from here.
                        tween.start(500);
                        
                    } else if((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (int)summaryScroll.getObjectHeight() / 2 -
                            ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) &&
                            (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < (int)summaryScroll.getObjectHeight() -
                            ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {
                        
                        // Shift that places the last row's bottom plus its margin on the scroll's
                        // bottom edge. With height 800, row height 100, margin 20 and last yPos
                        // 500: 800 - 120 - 500 = 180, moving rows down 180.
                        final int distance_to_move_on_y =  (int)summaryScroll.getObjectHeight() - 
                                ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) -
                                (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
                        
                        
                        
                        // Unlike the top case, this tween adds the offset, because the rows move
                        // down.
                        Tween tween = new Tween(new Tween.TweenCallback() {

                            @Override
                            public void onTick(float time, long duration) {
                                
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() + ySpan);
                                    
                                    summaryScroll.getSummaryRows().get(i).layout(
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos(), newYPos,
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos() + (int)summaryScroll.getSummaryRows().get(i).getObjectWidth(), 
                                            newYPos + (int)summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                    
                                }
                                
                            }

                            @Override
                            public void onFinished() {
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                                    
                                }
                                
                                FlingInSummaryAction.animation = false;
                                
                                endAndClearAction();
                                
                            }
                        });
                        
                        FlingInSummaryAction.animation = true;
                        tween.start(500);
                        
                    } else {
                        
                        // Neither edge shows a gap, so the rows stay where the fling left them and
                        // the action ends at once.
                        endAndClearAction();
                        
                    }
                    
                    
                    
                } else {
                    
                    LogUtils.LOGD(TAG, "must be centered");
                    
                    // For centred content, the target top is (height - total_height) / 2; with 800
                    // and 360 that is 220. A first row between 220 (excluded) and 400 moves up to
                    // it.
                    if((int)summaryScroll.getSummaryRows().get(0).getYPos() <= (int)summaryScroll.getObjectHeight() / 2 && 
                            (int)summaryScroll.getSummaryRows().get(0).getYPos() > ((int)summaryScroll.getObjectHeight() - total_height) / 2) {
                        
                        // E.g. a first row at 300 with a target top of 220 gives a shift of 80.
                        final int distance_to_move_on_y =  (int)summaryScroll.getSummaryRows().get(0).getYPos() - ((int)summaryScroll.getObjectHeight() - total_height) / 2;
                        
                        Tween tween = new Tween(new Tween.TweenCallback() {

                            @Override
                            public void onTick(float time, long duration) {
                                
                                // décalage
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() - ySpan);
                                    
                                    summaryScroll.getSummaryRows().get(i).layout(
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos(), newYPos,
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos() + (int)summaryScroll.getSummaryRows().get(i).getObjectWidth(), 
                                            newYPos + (int)summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                    
                                }

                            }

                            @Override
                            public void onFinished() {
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                                    
                                }
                                
                                FlingInSummaryAction.animation = false;
                                
                                endAndClearAction();
                                
                            }
                        });
                        
                        FlingInSummaryAction.animation = true;
                        tween.start(500);
                        
                    } else if((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (int)summaryScroll.getObjectHeight() / 2 -
                            ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) &&
                            (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < (int)summaryScroll.getObjectHeight() - ((int)summaryScroll.getObjectHeight() - total_height) / 2 - 
                            ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {
                        
                        // Target for the last row: its bottom plus margin should sit at height
                        // minus the centred top margin. With 800, a margin of 220, row height 100
                        // and topMargin 20, that is 800 - 220 - 120 = 460 minus the current yPos.
                        final int distance_to_move_on_y =  (int)summaryScroll.getObjectHeight() - ((int)summaryScroll.getObjectHeight() - total_height) / 2 -
                                ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) -
                                (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
                        
                        
                        
                        Tween tween = new Tween(new Tween.TweenCallback() {

                            @Override
                            public void onTick(float time, long duration) {
                                
                                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() + ySpan);
                                    
                                    summaryScroll.getSummaryRows().get(i).layout(
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos(), newYPos,
                                            (int)summaryScroll.getSummaryRows().get(i).getXPos() + (int)summaryScroll.getSummaryRows().get(i).getObjectWidth(), 
                                            newYPos + (int)summaryScroll.getSummaryRows().get(i).getObjectHeight());
                                    
                                }
                                
                            }

                            @Override
                            public void onFinished() {
                                
                                int summaryScrollSumamryRowsSize = summaryScroll.getSummaryRows().size();
                                
                                for(int i = 0; i < summaryScrollSumamryRowsSize; i++) {
                                    
                                    newYPos = (int)(summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y);
                                    summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                                    
                                }
                                
                                FlingInSummaryAction.animation = false;
                                
                                endAndClearAction();
                                
                            }
                        });
                        
                        FlingInSummaryAction.animation = true;
                        tween.start(500);
                        
                    } else {
                        
                        // The rows are already at or beyond the centred edges, so no settle runs
                        // and the action ends directly.
                        endAndClearAction();
                        
                    }
                    
                }
                
               

            }
        });
        
        // The fling's outcome, including any settle tween, is handled entirely in the callbacks;
        // startAction returns right after starting.
        tween.start(500);
        
    }

    @Override
    protected void endAction() {
        
        // Undoes the disableTriggers call made at the start of startAction.
        summaryScroll.enableTriggers();

    }

}
