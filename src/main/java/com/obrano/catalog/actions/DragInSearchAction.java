/*
 * Moves every search row by the drag distance at once, after clamping that distance so the rows
 * stay within set bounds, then adds the applied distance to
 * ShowSearchResultAction.total_move_on_y. Which bounds apply depends on whether
 * ShowSearchResultAction.total_rows_height is more than half the scroll height.
 */
package com.obrano.catalog.actions;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.SearchScroll;

import java.util.Map;

/**
 * When dragging in SearchScroll
 */
public class DragInSearchAction extends AbstractAction {

    private final static String TAG = "DragInSearchAction";
    SearchScroll searchScroll;
    int move_distance_y;

    public DragInSearchAction(AbstractContainer caller, AbstractContainer initiator, Object summaryScroll, Boolean confirmation, Map<String, String> params) {

        super(caller, initiator, summaryScroll, confirmation, params);
    }

    @Override
    public void startAction() {

        searchScroll = (SearchScroll) getInitiatorObject();
        move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));

        // When the rows are taller than half the scroll, the first row's top may not go below H/2
        // and the last row's bottom may not rise above H/2. With H = 1000, a first row at 450 and
        // a drag of +100, the move is cut to 50.
        if (ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight() / 2) {
            if ((int) searchScroll.getSearchRows().get(0).getYPos() + move_distance_y > (int) searchScroll.getObjectHeight() / 2) {
                move_distance_y = (int) searchScroll.getObjectHeight() / 2 - (int) searchScroll.getSearchRows().get(0).getYPos();
            }

            // If both limits apply, this second one decides the move.
            int lastYPos = (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos();
            if ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight() + lastYPos + move_distance_y < (int) searchScroll.getObjectHeight() / 2) {
                move_distance_y = (int) searchScroll.getObjectHeight() / 2 - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getObjectHeight() + (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos());
            }
        } else {
            // When the rows fit in half the scroll, a move that would put the first row above 0,
            // or the last row's top at or below H/2, is cancelled rather than shortened.
            if ((int) searchScroll.getSearchRows().get(0).getYPos() + move_distance_y < 0) {
                move_distance_y = 0;
            }
            if ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1).getYPos() + move_distance_y >= (int) searchScroll.getObjectHeight() / 2) {
                move_distance_y = 0;
            }

        }
        int newYPos;

        // The stored y and the layout are updated together, so the next drag starts from these
        // positions.
        for (int i = 0, rows_size = searchScroll.getSearchRows().size(); i < rows_size; i++) {
            newYPos = (int) searchScroll.getSearchRows().get(i).getYPos() + move_distance_y;
            searchScroll.getSearchRows().get(i).setYPos(newYPos + "");
            searchScroll.getSearchRows().get(i).layout((int) searchScroll.getSearchRows().get(i).getXPos(), newYPos, (int) searchScroll.getSearchRows().get(i).getXPos() + (int) searchScroll.getSearchRows().get(i).getObjectWidth(), newYPos + (int) searchScroll.getSearchRows().get(i).getObjectHeight());
        }

        ShowSearchResultAction.total_move_on_y = ShowSearchResultAction.total_move_on_y + move_distance_y;

    }

    @Override
    protected void endAction() {
    }
}
