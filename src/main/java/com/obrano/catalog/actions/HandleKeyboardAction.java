/*
 * Handles the keyboard event for a catalog: it closes whichever overlay state is active and only
 * otherwise hides the soft keyboard. startAction checks search, then the A–Z index, then the
 * summary. Search, or the index with fl_index hidden, queues goBackFromSearch; the index with
 * fl_index visible is just hidden; an open summary is handed to goToSummaryExpandable or
 * goToSummary depending on whether fl_index is showing.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HandleKeyboardAction extends AbstractAction {

    private static final String TAG = "HandleKeyboardAction";
    public Catalog target;

    public HandleKeyboardAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);

        LogUtils.LOGD(TAG, "HandleKeyboardAction constructor");
    }

    @Override
    public void startAction() {
        LogUtils.LOGD(TAG, "true");

        // The target must be a Catalog, and this field is set here before handleKeyboard reads it.
        target = (Catalog) getTargetObject();

        // This is the same search exit as the summary toggle: hide the keyboard, refocus the
        // fragment root, hide fl_index, then queue goBackFromSearch.
        if (target.getIsInSearch()) {

            InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            CatalogFragment.mRootView.requestFocus();

            ((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

            List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }

            mainQue.startQueue();
        }

        else if (target.getIsInIndexAZ()) {
            // The flag is cleared before branching; when fl_index was visible, only the overlay is
            // hidden, plus a current-page download check when dwndAll is "y".
            target.setIsInIndexAZ(false);
            if (((Activity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
                ((Activity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

                if ("y".equals(target.getCatalogInfo().getDwndAll())) {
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

        else if (target.getIsInSummary()) {
            // With the summary open and fl_index visible, goToSummaryExpandable is queued; its
            // toggle sees isInSummary as true and closes the panel when none of its earlier mode
            // checks match. Otherwise goToSummary is queued.
            View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);

            if (rl_index.getVisibility() == View.VISIBLE) {
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
                for (AbstractAction abstractAction : actions)
                    mainQue.addItemToQueue(abstractAction);

                mainQue.startQueue();
            }

            else {
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

                List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
                for (AbstractAction abstractAction : actions)
                    mainQue.addItemToQueue(abstractAction);

                mainQue.startQueue();
            }
        }

        else {
            handleKeyboard();
        }

    }

    @Override
    protected void endAction() {

    }

    /**
     * Used only when no overlay state is active; it hides the soft keyboard for the catalog's
     * window and leaves focus and view visibility unchanged.
     */
    public void handleKeyboard() {
        InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);

    }
}
