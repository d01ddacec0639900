/*
 * Toggles the catalog's expandable summary panel, or first leaves any mode that blocks it.
 * startAction checks the Catalog target's mode flags in a fixed order. In zoom, diapo and
 * favorites it queues an exit action and then a fresh goToSummaryExpandable, so the toggle runs
 * again afterwards; in search and the A–Z index it only closes that state. Otherwise the
 * isInSummary flag is flipped and its old value picks the branch: opening adds a SearchView and a
 * SummaryScroll to the catalog, while closing looks both up by id through ScopingManager, empties
 * and detaches them, and schedules a check of the current page.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.SearchView;
import com.obrano.catalog.objects.SummaryRow;
import com.obrano.catalog.objects.SummaryScroll;
import com.obrano.catalog.objects.Txt;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The target object must be a Catalog: the cast in startAction throws ClassCastException
 * otherwise.
 */
public class GoToSummaryExpandableAction extends AbstractAction {

    protected static final String TAG = "GoToSummaryExpandableAction";

    /**
     * Set from the target object at the start of startAction; the delayed page check on close
     * reads it later.
     */
    public Catalog target;
    /**
     * Looked up by the id summary_btn; when present, its size and position are copied into the
     * summary_btn_* fields, which otherwise keep their zero defaults.
     */
    AbstractContainer summary_btn;
    SearchView searchView;
    /**
     * On opening, this holds the scroll this instance creates; on closing, it is reassigned to the
     * scroll registered under summaryScroll, which an earlier instance may have created.
     */
    protected SummaryScroll summaryScroll;

    ArrayList<String> selectionListeGrp2;

    // geometry attributes
    protected int searchViewWidth;
    protected int searchViewHeight;
    int summary_btn_width = 0;
    protected int summary_btn_height = 0;
    int summary_btn_xpos = 0;
    int summary_btn_ypos = 0;
    /**
     * The panel origin stays 0 unless the catalog puts the summary on the right, so by default the
     * panel sits at the catalog's top-left corner.
     */
    int searchViewXPos;
    int searchViewYPos;
    /**
     * The scroll size is the panel size minus the left margin on both sides horizontally and the
     * top margin on both sides vertically.
     */
    int scrollWidth;
    int scrollHeight;

    int current_page;
    /**
     * Holds the catalog's isInSummary value from before this call flips it, so true here means the
     * panel is being closed.
     */
    boolean is_in_summary;
    /**
     * The page view at the catalog's current page index, captured before the toggle so that the
     * delayed download check on close can use its page number.
     */
    Page currentPage;

    public GoToSummaryExpandableAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);

        LogUtils.LOGD(TAG, "go to summary expandable action constructor");
    }

    @Override
    protected void endAction() {

    }

    @Override
    public void startAction() {
        LogUtils.LOGD(TAG, "true");

        // Every branch below depends on the catalog's mode flags, read after this cast.
        target = (Catalog) getTargetObject();

        // The mode checks are exclusive and run in order, so only the first true flag decides what
        // happens; a catalog flagged both zoomed and in search only leaves zoom here.
        if (target.getIsInZoomMode()) {

            // Leaves zoom first, then queues this same action again for the catalog with the same
            // initiator, so the toggle is retried after zoomPageEnd has run; doNothing sits
            // between the two in the queue.
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
            List<AbstractAction> actions = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            mainQue.startQueue();

        } else if (target.getIsInDiapoMode()) {

            // A running image download is cancelled and its static reference cleared before diapo
            // is left, so later null checks see no task.
            if (FileManager.dwn_imageTask != null) {
                FileManager.dwn_imageTask.cancel(true);
                FileManager.dwn_imageTask = null;
            }

            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

            // toSummary is written into this action's params map, which is handed to each queued
            // action, including the re-dispatched goToSummaryExpandable.
            paramsObject.put("toSummary", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            mainQue.startQueue();
        } else if (target.getIsInFavoritesList()) {

            // The favorites list is left through the same goBackFromDiapoPage path as diapo mode,
            // but without cancelling the image download.
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

            paramsObject.put("toSummary", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            mainQue.startQueue();

        } else if (target.getIsInSearch()) {

            // In search, the keyboard is hidden, focus moves to the fragment's root view and
            // fl_index is hidden; goBackFromSearch then runs alone, so no summary is opened.
            InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            CatalogFragment.mRootView.requestFocus();

            ((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

            List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
            for (AbstractAction abstractAction : actions)
                mainQue.addItemToQueue(abstractAction);

            mainQue.startQueue();
        }

        else if (target.getIsInIndexAZ()) {
            // The A–Z flag is cleared before either sub-branch runs. If fl_index is visible, it is
            // hidden, and the current page's download is checked when dwndAll is "y"; if fl_index
            // is already hidden, goBackFromSearch is queued instead.
            target.setIsInIndexAZ(false);
            if (((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
                ((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

                if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                    // The folder path is the catalog path joined directly to its description, with
                    // no separator added; mkdirs does nothing when the folder already exists.
                    File folder = new File(target.getCatalogInfo().getCatalogPath() + "" + target.getCatalogInfo().getCatalogDesc());
                    folder.mkdirs();
                    FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
                }

            } else {
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
                for (AbstractAction abstractAction : actions)
                    mainQue.addItemToQueue(abstractAction);

                mainQue.startQueue();

            }
        }

        else {

            // The flag is flipped first and the branch follows the old value: false opens the
            // panel, true closes it.
            is_in_summary = target.getIsInSummary();
            target.setIsInSummary(!target.getIsInSummary());

            current_page = target.getCurrentPage();
            currentPage = (Page) target.getChildAt(current_page);

            summary_btn = ScopingManager.getInstance().getObjectById("summary_btn");

            if (summary_btn != null) {
                summary_btn_width = (int) summary_btn.getObjectWidth();
                summary_btn_height = (int) summary_btn.getObjectHeight();
                summary_btn_xpos = (int) summary_btn.getXPos();
                summary_btn_ypos = (int) summary_btn.getYPos();
            }

            if (!is_in_summary) {

                // The panel spans the catalog's full height and has a fixed width taken from the
                // summary_expandable_width dimension; its sizes and positions are stored as
                // strings and also applied through layout.
                searchView = new SearchView(target.getContext());

                searchView.setInternalId("searchView");

                searchView.setParentSize((int) target.getObjectWidth(), (int) target.getObjectHeight());

                // geometry
                searchViewWidth = (int) target.getContext().getResources().getDimension(R.dimen.summary_expandable_width);
                searchViewHeight = (int) target.getObjectHeight();

                // Only the value "right" moves the panel: for a catalog 1280 wide and a panel 400
                // wide, x becomes 880, while any other value keeps x at 0.
                if ("right".equals(target.getCatalogInfo().getSummaryContainerPosition())) {
                    searchViewXPos = (int) (target.getObjectWidth() - searchViewWidth);
                }

                searchView.setObjectSize("" + searchViewWidth, "" + searchViewHeight);
                searchView.setXPos("" + searchViewXPos);
                searchView.setYPos("" + searchViewYPos);

                searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos + searchViewWidth, searchViewYPos + searchViewHeight);

                target.addChildWithParentDim(searchView, target.getObjectWidth(), target.getObjectHeight());

                // Opening the summary ends FileManager's shared queue and the fragment's
                // download-all queue, where they exist, before the scroll is built.
                if (FileManager.mainQue != null) {
                    LogUtils.LOGD(TAG, "end queue in go to summary");
                    FileManager.mainQue.endQueue();
                }

                if (CatalogFragment.queueDwndAll != null)
                    CatalogFragment.queueDwndAll.endQueue();

                summaryScroll = new SummaryScroll(target.getContext());

                // Example: a 400 by 800 panel with a left margin of 10 and a top margin of 20
                // gives a 380 by 760 scroll placed at the panel's x + 10 and y + 20.
                scrollWidth = searchViewWidth - target.getCatalogInfo().getMarginLeft() * 2;
                scrollHeight = searchViewHeight - (target.getCatalogInfo().getMarginTop() * 2);

                summaryScroll.setInternalId("summaryScroll");
                summaryScroll.setParentSize(searchViewWidth, searchViewHeight);
                summaryScroll.setObjectSize("" + scrollWidth, "" + scrollHeight);

                int scrollXPos = searchViewXPos + target.getCatalogInfo().getMarginLeft();
                int scrollYPos = searchViewYPos + target.getCatalogInfo().getMarginTop();

                summaryScroll.setXPos("" + scrollXPos);
                summaryScroll.setYPos("" + scrollYPos);

                summaryScroll.layout(scrollXPos, scrollYPos, scrollXPos + scrollWidth, scrollYPos + scrollHeight);

                // The scroll gets the panel's dimensions as its parent size, even though it is
                // added to the catalog itself.
                target.addChildWithParentDim(summaryScroll, searchViewWidth, searchViewHeight);

                setAdapter(null);

            } else {

                // On closing, the index overlay is hidden if it is shown, and the catalog's tree
                // is reset to an empty five-slot array with length 0.
                View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);
                if (rl_index.getVisibility() == View.VISIBLE)
                    rl_index.setVisibility(View.GONE);

                target.setLenghtTree(0);
                target.setTree(new String[5]);

                LogUtils.LOGD(TAG, "hide keyboard");

                // Hides the keyboard, then moves focus to the parent of the view registered as
                // mainframe, which must be a RelativeLayout or the cast throws.
                InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);

                ((RelativeLayout) (ScopingManager.getInstance().getObjectById("mainframe").getParent())).requestFocus();

                // Both static image tasks are cancelled inside try/catch, so when a task reference
                // is null the NullPointerException is printed and the close carries on.
                try {
                    GoBackFromSummaryAction.dwn_imageTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    SummaryScroll.dwn_imageTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is the integer percentage of downloaded pages: 37 of 50 gives 74, so the
                // title reads the name plus " (74%)", and at 100 or more only the name is shown.
                // The title is fetched by id on every use and skipped when absent.
                int percentage = target.getPageDwnd() * 100 / (target.getCatalogInfo().getPagesNr());
                if (((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")) != null) {
                    if (percentage < 100)
                        ((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(target.getCatalogInfo().getCatalogName() + " (" + percentage + "%)");
                    else
                        ((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + target.getCatalogInfo().getCatalogName());
                }

                // The scroll registered under this id is used rather than this instance's field,
                // because a different action instance usually opened the panel.
                summaryScroll = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");

                // Each row's image, its last child, is cleared before the row's views are removed.
                // Every row is also taken out of the scroll's item list.
                for (SummaryRow summaryRow : summaryScroll.getSummaryRows()) {

                    if (summaryRow.getChildCount() > 1 && summaryRow.getChildAt(summaryRow.getChildCount() - 1) instanceof ImageView) {
                        ((ImageView) summaryRow.getChildAt(summaryRow.getChildCount() - 1)).setImageBitmap(null);
                        ((ImageView) summaryRow.getChildAt(summaryRow.getChildCount() - 1)).setImageDrawable(null);
                    }

                    summaryRow.removeAllViews();
                    summaryScroll.items.remove(summaryRow);

                }

                // Once every row is detached, the row list is replaced with an empty vector and
                // the scroll drops its remaining child views.
                summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));

                summaryScroll.removeAllViews();

                // The panel and scroll are removed both as child views and from the catalog's
                // items list, which are kept separately.
                SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");

                target.removeView(searchView);
                target.items.remove(searchView);
                target.removeView(summaryScroll);
                target.items.remove(summaryScroll);

                LogUtils.LOGD(TAG, "remove search view");

                // The page check runs 100 ms later through a Handler on the calling thread's
                // looper. It is skipped when dwndAll is not "y" or when the params carry toDiapo;
                // otherwise it checks the page number of the page captured at the start.
                Handler handler = new Handler();
                Runnable verifyPageTask = new Runnable() {

                    @Override
                    public void run() {
                        if ("y".equals(target.getCatalogInfo().getDwndAll()) && paramsObject.get("toDiapo") == null) {
                            File folder = new File(target.getCatalogInfo().getCatalogPath() + "" + target.getCatalogInfo().getCatalogDesc());
                            folder.mkdirs();

                            LogUtils.LOGD(TAG, "verify current page 2");

                            FileManager.verifyCurrentPage(folder.getPath(), currentPage.getPageNr(), target.getCatalogInfo().getDwndAll());
                        }
                    }
                };
                handler.postDelayed(verifyPageTask, 100);

                endAndClearAction();
            }

        }

    }

    /**
     * Called with null right after the panel and scroll are added; because it is public and
     * non-final, a subclass can override it.
     */
    public void setAdapter(ArrayList<String> list) {

    }

}
