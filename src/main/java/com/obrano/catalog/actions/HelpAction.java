/*
 * Opens the help screen for a catalog unless an overlay state is active, in which case the press
 * closes that state instead. startAction runs the same checks in the same order as the keyboard
 * action (search, then the A–Z index, then the summary) and queues the same exits. Only when none
 * of them applies does openHelp record a statistics event and start the help activity.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrano.R;
import com.obrano.catalog.CatalogFragment;
import com.obrano.catalog.CatalogImageHelp;
import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.objects.Catalog;
import com.obrano.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HelpAction extends AbstractAction {
    private final String TAG = "HelpAction";
    public Catalog target;

    public HelpAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);

        LogUtils.LOGD(TAG, "help constructor");
    }

    @Override
    protected void endAction() {

    }

    @Override
    public void startAction() {
        LogUtils.LOGD(TAG, "true");

        // The cast throws if the target is not a Catalog; openHelp relies on this field being set.
        target = (Catalog) getTargetObject();

        // Search comes first: it is closed through goBackFromSearch, and help is not opened.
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
            // The flag is cleared first; a visible fl_index is hidden, with a download check when
            // dwndAll is "y", while a hidden one leads to goBackFromSearch.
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
            // An open summary is closed through goToSummaryExpandable when fl_index is showing,
            // and through goToSummary otherwise; help is not opened in either case.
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
            openHelp();
        }

    }

    public void openHelp() {

        // The stats event goes only to the fragment tagged ktaFragment, and only when it is found;
        // the context must be a FragmentActivity or the cast throws.
        CatalogFragment ktaObject = ((CatalogFragment) ((FragmentActivity) target.getContext()).getSupportFragmentManager().findFragmentByTag("ktaFragment"));
        if (ktaObject != null) {
            ktaObject.sendStats("eventCatalogHelp");
        }

        // Help opens as a separate CatalogImageHelp activity started from the catalog's context,
        // whether or not the stats event was sent.
        Intent i = new Intent(target.getContext(), CatalogImageHelp.class);
        target.getContext().startActivity(i);
    }
}
