/*
 * Plays out a vertical fling on the search result rows, snaps the list back if an edge was left
 * floating, then may load further rows. startAction disables the scroll's triggers and runs a 500
 * ms ease-out moving every row by the fling distance, clamped at mid-height for both the first row
 * and the last row's bottom. Its onFinished may chain a second 500 ms tween that realigns the
 * first or last row to an edge. endAction adds the displacement to static state of
 * ShowSearchResultAction and, after an upward fling, starts a background task for the next batch
 * of rows.
 */
package com.obrano.catalog.actions;

import android.os.AsyncTask;
import android.os.Build;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.SearchScroll;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.util.Map;

/**
 * <p>
 * Fling Event in Search scroll
 * </p>
 * 
 */
public class FlingInSearchAction extends AbstractAction {

  private static final String TAG = "FlingInSearchAction";

  /**
   * State shared between startAction, the tween callbacks and endAction: the scroll, the catalog,
   * the fling distance, the margin counted after each row, the current tick's offset, a scratch Y
   * value and the first row's Y when the action began.
   */
  SearchScroll                searchScroll;
  Catalog                     target;
  int                         move_distance_y,
                                topMargin, ySpan, newYPos, init_pos;

  DiaporamaPage diapoPage3D;
  /**
   * Kept in a field so the tween's own onTick can stop it once a clamp is hit.
   */
  Tween tween;

  public FlingInSearchAction(AbstractContainer p_container_initiator,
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

  @Override
  public void startAction() {
    LogUtils.LOGD(TAG, "fling in search true");
    // The fling is read from the scroll, which is the initiator, while the catalog is the target.
    searchScroll = (SearchScroll) getInitiatorObject();
    searchScroll.disableTriggers();

    // Negative values move rows upward, bringing later rows into view.
    move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));

    target = (Catalog) getTargetObject();
    // The catalog's top margin is counted as spacing after each row in the end-of-list checks.
    topMargin = target.getCatalogInfo().getMarginTop();

    // Baseline for the displacement that endAction adds to total_move_on_y.
    init_pos = (int) searchScroll.getSearchRows().get(0).getYPos();

    // Nothing to scroll: the list sits at its start, the fling is upward, and all rows together
    // fill less than half the scroll, so the action ends without animating.
    if(init_pos == 0 && (move_distance_y < 0)
       && (ShowSearchResultAction.total_rows_height < (int) searchScroll.getObjectHeight() / 2)) {
      endAndClearAction();
    } else {
      tween = new Tween(new Tween.TweenCallback() {
        // Running sum of offsets already applied, so each tick moves rows only by the change in
        // the eased value.
        int appliedSpan = 0;

        @Override
        public void onTick(float time, long duration) {
          boolean stopTween = false;
          // Example: for move_distance_y -300, if the eased value is 120 at one tick and 180 at
          // the next, ySpan becomes -120 and then -60.
          ySpan = (int) Tween.strongEaseOut(time, 0, Math.abs(move_distance_y), duration);
          if(move_distance_y < 0) {
            ySpan = -ySpan;
          }
          // Only the part of the eased offset not yet applied by earlier ticks is added.
          ySpan -= appliedSpan;
          appliedSpan += ySpan;

          // starting point reach.
          if((int) searchScroll.getSearchRows().get(0).getYPos() + ySpan > ((int) searchScroll.getObjectHeight()) / 2) {
            // The first row may not go below mid-height; with scroll height 1000, the first row at
            // 450 and a span of 80 would give 530, so the span is cut to 50 and the tween stops.
            ySpan = ((int) searchScroll.getObjectHeight()) / 2 - (int) searchScroll.getSearchRows()
                                                                               .get(0).getYPos();
            stopTween = true;
          }
          // end itemlastRow point reach, summary < sceen size
          if((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1)
                               .getYPos()
             + (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1)
                                 .getObjectHeight()
             + topMargin + ySpan < ((int) searchScroll.getObjectHeight()) / 2) {
            // Likewise, the last row's bottom plus topMargin may not rise above mid-height, so the
            // span is cut to land it exactly there.
            ySpan = ((int) searchScroll.getObjectHeight()) / 2
                    - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1)
                                         .getYPos()
                       + (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows()
                                                                            .size() - 1)
                                           .getObjectHeight() + topMargin);
            stopTween = true;
          }

          // Each row's stored Y is updated as well as its layout, since the next tick and the
          // checks above read positions from getYPos.
          int searchScrollSearchRowsSize = searchScroll.getSearchRows().size();
          for(int rowIndex = 0; rowIndex < searchScrollSearchRowsSize; rowIndex++) {
            newYPos = (int) (searchScroll.getSearchRows().get(rowIndex).getYPos() + ySpan);
            searchScroll.getSearchRows().get(rowIndex).setYPos(newYPos + "");
            searchScroll.getSearchRows()
                        .get(rowIndex)
                        .layout((int) searchScroll.getSearchRows().get(rowIndex).getXPos(),
                                (int) searchScroll.getSearchRows().get(rowIndex).getYPos(),
                                (int) searchScroll.getSearchRows().get(rowIndex).getXPos()
                                                  + (int) searchScroll.getSearchRows()
                                                                      .get(rowIndex)
                                                                      .getObjectWidth(),
                                (int) searchScroll.getSearchRows().get(rowIndex).getYPos()
                                                  + (int) searchScroll.getSearchRows()
                                                                      .get(rowIndex)
                                                                      .getObjectHeight());
          }
          // Stops after this tick's rows are placed, so the clamped step still takes effect.
          if(stopTween) {
            tween.forceStop();
          }
        }

        @Override
        public void onFinished() {
          LogUtils.LOGD(TAG, "on finished");

          int total_height = 0;
          for(SummaryRow summaryRow : searchScroll.getSearchRows()) {
            total_height += (int) summaryRow.getObjectHeight() + topMargin;
          }
          LogUtils.LOGD(TAG, "total height > summary height");

          // If the summary starting point isn't reach return to it
          if((int) searchScroll.getSearchRows().get(0).getYPos() <= ((int) searchScroll.getObjectHeight()) / 2
             && (int) searchScroll.getSearchRows().get(0).getYPos() > 0) {
            // Case where the list start was dragged into the upper half, with the first row's Y in
            // (0, mid-height]; the whole list eases up by that Y so the first row lands at 0.
            int distance_to_move_on_y = (int) searchScroll.getSearchRows().get(0).getYPos();
            Tween tween = new Tween(new Tween.TweenCallback() {

              @Override
              public void onTick(float time, long duration) {
                // Unlike the fling tween, this offset is absolute: stored Y values stay fixed
                // during the tween and only layout changes, so no running sum is needed.
                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                int searchScrollSearchRowsSize = searchScroll.getSearchRows().size();
                for(int i = 0; i < searchScrollSearchRowsSize; i++) {
                  newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() - ySpan);
                  searchScroll.getSearchRows()
                              .get(i)
                              .layout((int) searchScroll.getSearchRows().get(i).getXPos(),
                                      newYPos,
                                      (int) searchScroll.getSearchRows().get(i).getXPos()
                                                        + (int) searchScroll.getSearchRows()
                                                                            .get(i)
                                                                            .getObjectWidth(),
                                      newYPos
                                      + (int) searchScroll.getSearchRows().get(i).getObjectHeight());
                }
              }

              @Override
              public void onFinished() {
                int searchScrollSearchRowsSize = searchScroll.getSearchRows().size();
                for(int i = 0; i < searchScrollSearchRowsSize; i++) {
                  // The same distance is committed to each stored Y once the animation has run,
                  // and then the action ends.
                  newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() - distance_to_move_on_y);
                  searchScroll.getSearchRows().get(i).setYPos(newYPos + "");
                }
                endAndClearAction();
              }
            });
            tween.start(500);

          }
          // If the summary end point isn't reach return to it
          else if((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1)
                              .getYPos() >= ((int) searchScroll.getObjectHeight()) / 2
                                            - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows()
                                                                                                 .size() - 1)
                                                                 .getObjectHeight() + topMargin)
                  && (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows().size() - 1)
                                       .getYPos() < ((int) searchScroll.getObjectHeight())
                                                    - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows()
                                                                                                          .size() - 1)
                                                                         .getObjectHeight() + topMargin)) {
            // Reached when the last row's Y lies in [mid-height - (row height + topMargin), height
            // - (row height + topMargin)), so its bottom with margin sits between mid-height and
            // the scroll's bottom edge.
            final int distance_to_move_on_y;

            // A list taller than the scroll is eased down until the last row's bottom plus margin
            // meets the scroll's bottom; with height 1000, row height 100, margin 10 and last Y
            // 700, the distance is 1000 - 110 - 700 = 190.
            if(ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight()) {
              distance_to_move_on_y = ((int) searchScroll.getObjectHeight())
                                      - ((int) searchScroll.getSearchRows().get(searchScroll.getSearchRows()
                                                                                            .size() - 1)
                                                           .getObjectHeight() + topMargin)
                                      - (int) searchScroll.getSearchRows().get(searchScroll.getSearchRows()
                                                                                           .size() - 1)
                                                          .getYPos();
            } else if(ShowSearchResultAction.total_rows_height > (int) searchScroll.getObjectHeight() / 2) {
              // A list taller than half the scroll but not the whole of it is instead aligned so
              // its first row sits at 0.
              distance_to_move_on_y = -(int) searchScroll.getSearchRows().get(0).getYPos();
            } else {
              // A list shorter than half the scroll stays where it is; the zero-distance tween
              // still runs and then ends the action.
              distance_to_move_on_y = 0;
            }

            Tween tween = new Tween(new Tween.TweenCallback() {

              @Override
              public void onTick(float time, long duration) {
                int ySpan = (int) Tween.strongEaseOut(time, 0, distance_to_move_on_y, duration);
                int searchScrollSearchRowsSize = searchScroll.getSearchRows().size();
                for(int i = 0; i < searchScrollSearchRowsSize; i++) {
                  // As in the other snap-back, layout is drawn from the unchanged stored Y plus an
                  // absolute eased offset.
                  newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() + ySpan);
                  searchScroll.getSearchRows()
                              .get(i)
                              .layout((int) searchScroll.getSearchRows().get(i).getXPos(),
                                      newYPos,
                                      (int) searchScroll.getSearchRows().get(i).getXPos()
                                                        + (int) searchScroll.getSearchRows()
                                                                            .get(i)
                                                                            .getObjectWidth(),
                                      newYPos
                                      + (int) searchScroll.getSearchRows().get(i).getObjectHeight());
                }

              }

              @Override
              public void onFinished() {
                int searchScrollSearchRowsSize = searchScroll.getSearchRows().size();
                for(int i = 0; i < searchScrollSearchRowsSize; i++) {
                  newYPos = (int) (searchScroll.getSearchRows().get(i).getYPos() + distance_to_move_on_y);
                  searchScroll.getSearchRows().get(i).setYPos(newYPos + "");
                }
                endAndClearAction();

              }
            });
            tween.start(500);
          } else {
            // No edge is floating, so the action ends without a snap-back.
            endAndClearAction();
          }
        }
      });
      tween.start(500);
    }
  }

  @Override
  protected void endAction() {
    LogUtils.LOGD(TAG, "end action fling in search");
    // Does its work only when rows exist, since get(0) below needs a first row; the scroll's
    // triggers are re-enabled inside this check as well.
    if(searchScroll.getSearchRows().size() > 0) {
      if(searchScroll.getSearchRows().size() > 0) {
        // Adds how far the first row moved since startAction; moving from 0 to -250 adds -250.
        ShowSearchResultAction.total_move_on_y += (int) searchScroll.getSearchRows()
                                                                    .get(0)
                                                                    .getYPos() - init_pos;
      }

      // More rows are fetched only after an upward fling and while rowsLoaded differs from
      // totalRowsToLoad.
      if(move_distance_y < 0) {
        if(ShowSearchResultAction.rowsLoaded != ShowSearchResultAction.totalRowsToLoad) {
          if(ShowSearchResultAction.searchWord != null) {
            // Chooses the batch size: when the rows still to load (the searchWord page count minus
            // rowsLoaded) number between 1 and rowsOnScreen, only those remaining rows are loaded.
            if(ShowSearchResultAction.searchWord.getPagesSeparated().size()
               - ShowSearchResultAction.rowsLoaded > 0
               && ShowSearchResultAction.searchWord.getPagesSeparated().size()
                  - ShowSearchResultAction.rowsLoaded <= ShowSearchResultAction.rowsOnScreen) {

              ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated()
                                                                                       .size()
                                                      - ShowSearchResultAction.rowsLoaded;
              // When searchWordPl is set, its page count is added to the remainder; with 25 pages,
              // 20 loaded and rowsOnScreen 8, a searchWordPl of 2 pages gives 7 rows, while one of
              // 6 gives 11, which is above 8, so 8 are loaded.
              if(ShowSearchResultAction.searchWordPl != null) {
                if(ShowSearchResultAction.searchWord.getPagesSeparated().size()
                   - ShowSearchResultAction.rowsLoaded
                   + ShowSearchResultAction.searchWordPl.getPagesSeparated().size() > 0
                   && ShowSearchResultAction.searchWord.getPagesSeparated().size()
                      - ShowSearchResultAction.rowsLoaded
                      + ShowSearchResultAction.searchWordPl.getPagesSeparated().size() <= ShowSearchResultAction.rowsOnScreen) {
                  ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.searchWord.getPagesSeparated()
                                                                                           .size()
                                                          - ShowSearchResultAction.rowsLoaded
                                                          + ShowSearchResultAction.searchWordPl.getPagesSeparated()
                                                                                               .size();
                } else {
                  ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
                }
              }
            } else {
              // Otherwise a full screen of rows is loaded; when searchWord is null, rowsToLoadOnce
              // keeps whatever value it already had.
              ShowSearchResultAction.rowsToLoadOnce = ShowSearchResultAction.rowsOnScreen;
            }
          }
          // A fresh task is built for each load, since an AsyncTask instance can be executed only
          // once.
          ShowSearchResultAction.dwn_Task = new ShowSearchResultAction.Dwn_task(ShowSearchResultAction.wordToFoundWithoutAccents,
                                                                                ShowSearchResultAction.multiWordsArray);

          // executeOnExecutor exists only from API level 11, so older platforms use plain execute;
          // on newer ones the thread pool lets this load run alongside other tasks.
          if(Build.VERSION.SDK_INT <= 10) {
            ShowSearchResultAction.dwn_Task.execute(ShowSearchResultAction.catalog.getContext());
          } else {
            ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                              ShowSearchResultAction.catalog.getContext());
          }
        }
      }

      searchScroll.enableTriggers();
    }
  }
}
