/*
 * Snaps the summary rows back into place after a drag ends by animating them with an eased tween.
 * startAction adds up each row's height plus the catalog's top margin and compares that sum with
 * the scroll's height. If the content is taller, the rows are pulled so the first row sits at the
 * top or the last row sits at the bottom edge; if it fits, they are pulled into a vertically
 * centered block. During the tween the rows are only laid out at offset positions, and their
 * stored y positions change once, in onFinished.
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

/**
 * Once the user has finished dragging the summaryScroll,
 * this action animates its rows back into the right position,
 * ie. so that they do not go past the edges of the catalog
 */
public class DragEndInSummaryAction extends AbstractAction {

    private final static String TAG = "DragEndInSummaryAction";
    /**
     * Static, so every instance shares it: it is set true just before a tween starts, and set
     * false when a tween finishes and when a new drag end begins.
     */
    public static boolean animation;
    SummaryScroll summaryScroll;
    Catalog target;
    /**
     * Only the sign of total_move_on_y is used, to tell a downward drag (positive) from an upward
     * one (negative). distance_to_move_on_y and newYPos are fields so the tween callbacks can read
     * and write them.
     */
    int total_move_on_y, distance_to_move_on_y, newYPos, topMargin;
    DiaporamaPage diapoPage3D;

    public DragEndInSummaryAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
    }

    @Override
    public void startAction() {
        LogUtils.LOGD(TAG, "true");

        DragEndInSummaryAction.animation = false;
        summaryScroll = (SummaryScroll) getInitiatorObject();
        // Integer.parseInt throws NumberFormatException if the param is missing or not a number. A
        // value of zero matches none of the blocks below, so no tween starts.
        total_move_on_y = Integer.parseInt(paramsObject.get("total_move_on_y"));

        target = (Catalog) getTargetObject();

        topMargin = target.getCatalogInfo().getMarginTop();
        int total_height = 0;

        // Each row counts its height plus one top margin, so three rows of 100 with a margin of 20
        // give 360. The code below reads rows 0 and size - 1, so at least one row is assumed.
        for (final SummaryRow summaryRow : summaryScroll.getSummaryRows()) {
            total_height += (int) summaryRow.getObjectHeight() + topMargin;
        }

        // Content taller than the scroll is aligned to the top or bottom edge; otherwise the else
        // branch centers it.
        if (total_height > (int) (summaryScroll.getObjectHeight())) {

            // Dragged down, with the first row's top in (0, H/2], where H is the scroll height.
            // With H = 800 and the first row at 150, the rows move up 150 so the first row ends at
            // 0.
            if (total_move_on_y > 0 && (int) summaryScroll.getSummaryRows().get(0).getYPos() <= (int) summaryScroll.getObjectHeight() / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > 0) {
                // Blocks further triggers while the tween moves the rows; endAction turns them
                // back on.
                summaryScroll.disableTriggers();

                distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos();

                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float value, long duration) {

                        // Eased offset for the tween's current value, with 0 as the start and
                        // distance_to_move_on_y as the change.
                        int y_pos = (int) Tween.strongEaseOut(value, 0, distance_to_move_on_y, duration);

                        // Only the layout changes here, so each tick subtracts the offset from the
                        // unchanged stored y, not from the previous tick's position.
                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - y_pos;
                            summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Commits the full distance to each stored y, matching the last laid-out
                        // position, before the action is ended.
                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y;
                            summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                        }

                        DragEndInSummaryAction.animation = false;

                        endAndClearAction();

                    }

                });
                // Set after the tween is built and before it starts, so the flag stays true for
                // the whole animation.
                DragEndInSummaryAction.animation = true;
                tween.start(500);
            }
            // Dragged up, with the last row's top in [H/2 - (h + m), H - (h + m)), where h is that
            // row's height and m the margin. The upper bound is the bottom-aligned position.
            if (total_move_on_y < 0 && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (int) summaryScroll.getObjectHeight() / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {
                summaryScroll.disableTriggers();

                // A positive distance that brings the last row to H - (h + m). With H = 800, h =
                // 100, m = 20 and the last row at 500, the rows move down 180 and end at 680.
                distance_to_move_on_y = (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float value, long duration) {

                        int y_pos = (int) Tween.strongEaseOut(value, 0, distance_to_move_on_y, duration);

                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            // Same as the first tween, but the offset is added because these rows
                            // move down.
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + y_pos;
                            summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                        }
                    }

                    @Override
                    public void onFinished() {
                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y;
                            summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                        }

                        DragEndInSummaryAction.animation = false;
                        endAndClearAction();
                    }

                });
                DragEndInSummaryAction.animation = true;
                tween.start(500);
            }
        } else {
            // The content fits, so the centered block starts at (H - total_height) / 2.
            LogUtils.LOGD(TAG, "must be centered");

            // Dragged down, with the first row's top above the centered start (exclusive) and at
            // most H/2. With H = 800 and a total of 360 the start is 220, so a first row at 300
            // gives a distance of 80 upward.
            if (total_move_on_y > 0 && (int) summaryScroll.getSummaryRows().get(0).getYPos() <= (int) summaryScroll.getObjectHeight() / 2 && (int) summaryScroll.getSummaryRows().get(0).getYPos() > ((int) summaryScroll.getObjectHeight() - total_height) / 2) {
                summaryScroll.disableTriggers();

                distance_to_move_on_y = (int) summaryScroll.getSummaryRows().get(0).getYPos() - ((int) summaryScroll.getObjectHeight() - total_height) / 2;

                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float value, long duration) {

                        int y_pos = (int) Tween.strongEaseOut(value, 0, distance_to_move_on_y, duration);

                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - y_pos;
                            summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                        }
                    }

                    @Override
                    public void onFinished() {
                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() - distance_to_move_on_y;
                            summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                        }

                        DragEndInSummaryAction.animation = false;

                        endAndClearAction();
                    }

                });
                DragEndInSummaryAction.animation = true;
                tween.start(500);
            }
            // Dragged up, with the last row's top from H/2 - (h + m) up to, but not including, its
            // centered position H - (H - total_height) / 2 - (h + m).
            if (total_move_on_y < 0 && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() >= (int) summaryScroll.getObjectHeight() / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) && (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos() < (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getObjectHeight() - total_height) / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin)) {
                summaryScroll.disableTriggers();

                // With H = 800, a total of 360, h = 100 and m = 20, the target is 800 - 220 - 120
                // = 460, so a last row at 400 moves down 60.
                distance_to_move_on_y = (int) summaryScroll.getObjectHeight() - ((int) summaryScroll.getObjectHeight() - total_height) / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + topMargin) - (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();

                Tween tween = new Tween(new Tween.TweenCallback() {

                    @Override
                    public void onTick(float value, long duration) {

                        int y_pos = (int) Tween.strongEaseOut(value, 0, distance_to_move_on_y, duration);

                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + y_pos;
                            summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
                        }
                    }

                    @Override
                    public void onFinished() {
                        for (int i = 0, row_size = summaryScroll.getSummaryRows().size(); i < row_size; i++) {
                            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + distance_to_move_on_y;
                            summaryScroll.getSummaryRows().get(i).setYPos("" + newYPos);
                        }

                        DragEndInSummaryAction.animation = false;

                        endAndClearAction();
                    }

                });
                DragEndInSummaryAction.animation = true;
                tween.start(500);
            }

        }
    }

    /**
     * Re-enables the scroll triggers that were disabled before a tween started.
     */
    @Override
    protected void endAction() {
        summaryScroll.enableTriggers();
    }
}
