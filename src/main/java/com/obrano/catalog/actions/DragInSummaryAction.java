/*
 * Moves every summary row by the drag distance at once, after clamping it so the first row's top
 * never goes below half the scroll height and the last row's bottom never rises above it.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.SummaryScroll;

import java.util.Map;

/**
 * When dragging in SummaryScroll
 */
public class DragInSummaryAction extends AbstractAction {

    private final static String TAG = "DragInSummaryAction";
    SummaryScroll summaryScroll;
    int move_distance_y;

    public DragInSummaryAction(AbstractContainer caller, AbstractContainer initiator, Object summaryScroll, Boolean confirmation, Map<String, String> params) {

        super(caller, initiator, summaryScroll, confirmation, params);
    }

    @Override
    public void startAction() {

        summaryScroll = (SummaryScroll) getInitiatorObject();
        move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));

        // With H = 800, a first row at 350 and a drag of +100, the move is cut to 400 - 350 = 50.
        if ((int) summaryScroll.getSummaryRows().get(0).getYPos() + move_distance_y > (int) summaryScroll.getObjectHeight() / 2) {
            move_distance_y = (int) summaryScroll.getObjectHeight() / 2 - (int) summaryScroll.getSummaryRows().get(0).getYPos();
        }
        int lastYPos = (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos();
        // Checked after the first clamp and overrides it. With a last row at 300 of height 80, a
        // drag of -50 would put its bottom at 330, so the move becomes 400 - 380 = 20, a small
        // move down.
        if ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + lastYPos + move_distance_y < (int) summaryScroll.getObjectHeight() / 2) {
            move_distance_y = (int) summaryScroll.getObjectHeight() / 2 - ((int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getObjectHeight() + (int) summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size() - 1).getYPos());
        }

        int newYPos;

        // Writes the stored y as well as the layout, so the next drag measures from these
        // positions.
        for (int i = 0, rows_size = summaryScroll.getSummaryRows().size(); i < rows_size; i++) {
            newYPos = (int) summaryScroll.getSummaryRows().get(i).getYPos() + move_distance_y;
            summaryScroll.getSummaryRows().get(i).setYPos(newYPos + "");
            summaryScroll.getSummaryRows().get(i).layout((int) summaryScroll.getSummaryRows().get(i).getXPos(), newYPos, (int) summaryScroll.getSummaryRows().get(i).getXPos() + (int) summaryScroll.getSummaryRows().get(i).getObjectWidth(), newYPos + (int) summaryScroll.getSummaryRows().get(i).getObjectHeight());
        }

    }

    @Override
    protected void endAction() {
    }
}
