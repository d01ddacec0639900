/*
 * Moves a page catalog to a requested page. The request comes either from a 3D diaporama hand-off
 * (the new_position param) or from text typed into a Txt field. startAction turns that label into
 * a page index. It uses the catalog's display-to-real page numbering when present, the catalog
 * offset, and a halving step when the catalog is in landscape. When a summary, search, A–Z index,
 * diaporama or favorites mode is active, it queues a close action, a doNothing and a fresh
 * goToPage instead of moving at once. goToPage either queues a fileManager action for the
 * destination, or slides the current and destination pages with a Tween and re-lays every page
 * around the new one. The fields carry state from startAction into goToPage and its tween
 * callbacks, so startAction must run first.
 */
package com.obrano.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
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
import com.obrano.catalog.objects.DiaporamaPage;
import com.obrano.catalog.objects.NormalPage;
import com.obrano.catalog.objects.Page;
import com.obrano.catalog.objects.Page0;
import com.obrano.catalog.objects.PageNumbering;
import com.obrano.catalog.objects.Txt;
import com.obrano.catalog.objects.ZoomPage;
import com.obrano.utils.LogUtils;
import com.obrano.utils.Tween;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoToPageAction extends AbstractAction {
    private static final String TAG = "GoToPageAction";

    /**
     * Catalog taken from the action's target object; set at the start of startAction and read by
     * every other method here.
     */
    Catalog target;
    /**
     * Index of the catalog's first page. It is added to the catalog's 0-based current page, and
     * subtracted again whenever a position is used as an index into getPages().
     */
    int firstPage;
    /**
     * Position of the page shown when the action started, in the same firstPage-based numbering as
     * new_position. In landscape both count spreads, not single pages.
     */
    int current_page;
    String text; //number for go to page action
    /**
     * Destination position in firstPage-based numbering; valid targets run from firstPage to
     * getPages().size() + firstPage - 1.
     */
    int new_position;

    /**
     * Raw label as received, either the diaporama's new_position or the typed text. The
     * double-page parity checks parse it again later.
     */
    String aux_position;
    /**
     * True when the request came through the new_position param. goToPage then skips hiding the
     * keyboard of the initiator.
     */
    boolean from3DDiapo = false;

    /**
     * Page view shown before the move; the tween slides it out and onFinished frees its images.
     */
    Page currentPage;
    /**
     * Page view of the destination; the tween slides it into the slot the current page had.
     */
    Page goToPage;
    /**
     * Start coordinates and size of the current page, captured before the tween. onTick offsets
     * them on every tick instead of reading the moving layout.
     */
    int currentPageXPos;
    int currentPageYPos;
    int currentPageObjWidth;
    int currentPageObjHeight;
    /**
     * Start coordinates and size of the destination page, captured after it has been placed next
     * to the current page.
     */
    int goToPageXPos;
    int goToPageYPos;
    int goToPageObjWidth;
    int goToPageObjHeight;
    /**
     * Scratch x position, reused both to place the destination before the slide and to re-lay
     * every page after it.
     */
    int newXPos;

    public GoToPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, final Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
        LogUtils.LOGD(TAG, "go to page action constructor");
    }

    /**
     * Resolves the requested page and then dispatches. A non-null new_position param selects the
     * diaporama path, which always calls goToPage. Otherwise the text param is read. Non-empty
     * text is validated and either moves, defers through a queue, or shows an alert. Empty text or
     * a keycodeBack param only restores the field and ends.
     */
    public void startAction() {
        LogUtils.LOGD(TAG, "true");
        // Reset on each run, because the same action object may be started again by a queue.
        from3DDiapo = false;
        target = (Catalog) getTargetObject();
        firstPage = target.getCatalogInfo().getFirstPage();
        // The catalog's current page is 0-based. Adding firstPage puts it in the same numbering as
        // new_position; for example, current page 4 with firstPage 1 gives 5.
        current_page = target.getCurrentPage() + firstPage;
        // On the first spread in landscape the separate page0 view is hidden before moving.
        // goToPage may still clear its image later.
        if (current_page == firstPage + 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            ScopingManager.getInstance().getObjectById("page0").setVisibility(View.GONE);
        }

        if (paramsObject.get("new_position") != null) {
            from3DDiapo = true;
            aux_position = paramsObject.get("new_position");
            LogUtils.LOGD("OLD", "" + aux_position);
            // The display label is matched case-insensitively against the numbering entries, and
            // the first match's real page is used. If nothing matches, new_position keeps whatever
            // value the field already held.
            if (target.getPageNumbering() != null) {
                int pageNumberingSize = target.getPageNumbering().size();
                for (int i = 0; i < pageNumberingSize; i++) {
                    if (("" + aux_position).equalsIgnoreCase(target.getPageNumbering().get(i).getDisplayPage())) {
                        new_position = Integer.parseInt(target.getPageNumbering().get(i).getRealPage());
                        break;
                    }
                }
            } else {
                new_position = Integer.parseInt(paramsObject.get("new_position"));
            }

            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                // Converts a single-page number to a spread index. For example, with firstPage 0
                // the real page 5 gives (5 + 1) / 2 + 0 = 3, and the real page 4 gives 2.
                new_position = (new_position + 1) / 2 + (firstPage / 2);
                //posibil si fara ultima conditie target.getCatalogInfo().getPagesNr() % 2 == 0
                if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
                        && target.getCatalogInfo().getPagesNr() % 2 == 0 && parsePageOrZero(aux_position) % 2 == 1 && parsePageOrZero(aux_position) != 0) {
                    new_position--;
                }
            }

            // Values past the last entry of the page list are clamped to that entry.
            if (new_position > target.getPages().size() + firstPage - 1) {
                new_position = target.getPages().size() + firstPage - 1;
            }
            LogUtils.LOGD("NEW", "" + new_position);

            goToPage();
        } else {//normal go to page, not from 3D diapo
            // Only non-empty text reaches the conversion. Empty text is handled by the block
            // further down that restores the shown number.
            if (paramsObject.get("text") != null && !"".equals(paramsObject.get("text"))) {
                text = paramsObject.get("text");
                aux_position = text;
                // Set when the input could not be resolved. It stops the landscape conversion and
                // the parity step, because the value is already current_page, which is a spread
                // index in landscape.
                boolean keepCurrent = false;
                LogUtils.LOGD("OLD2", "" + aux_position);
                if (target.getPageNumbering() != null) {
                    boolean matched = false;
                    int pageNumberingSize = target.getPageNumbering().size();
                    for (int i = 0; i < pageNumberingSize; i++) {
                        if (("" + aux_position).equalsIgnoreCase(target.getPageNumbering().get(i).getDisplayPage())) {
                            new_position = Integer.parseInt(target.getPageNumbering().get(i).getRealPage());
                            matched = true;
                            break;
                        }
                    }
                    // The -1 is applied when a display label matched. With no match, the
                    // current page is kept.
                    if (matched) {
                        new_position = new_position - 1;
                    } else {
                        new_position = current_page - target.getCatalogInfo().getOffset();
                        keepCurrent = true;
                    }
                } else {
                    try {
                        // Typed numbers are 1-based. For example, "12" gives 11 here, and the
                        // offset is added next.
                        new_position = Integer.parseInt(text) - 1;
                    } catch (NumberFormatException e) {
                        //if currentPage didn't change: the offset added below brings it back to current_page
                        new_position = current_page - target.getCatalogInfo().getOffset();
                        keepCurrent = true;
                        e.printStackTrace();
                    }
                }
                // Adds the catalog offset to all three results. For example, "12" with offset 2
                // gives 11 + 2 = 13 before any landscape conversion.
                new_position = new_position + target.getCatalogInfo().getOffset();
                LogUtils.LOGD("NEW", "" + new_position);
                // Positions at or beyond getPagesNr() + firstPage are not halved, so they fail the
                // range check below and raise the alert.
                if (!keepCurrent && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && new_position < target.getCatalogInfo().getPagesNr() + firstPage) {
                    new_position = (new_position + 1) / 2 + (firstPage / 2);
                }
                //posibil si fara ultima conditie target.getCatalogInfo().getPagesNr() % 2 == 0
                if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "doublePageWithDoublePageStart".equals(target.getCatalogInfo().getCatalogType())
                        && target.getCatalogInfo().getPagesNr() % 2 == 0 && !keepCurrent && parsePageOrZero(aux_position) % 2 == 0 && parsePageOrZero(aux_position) != 0) {
                    new_position--;
                }
                int position_offset = target.getCatalogInfo().getOffset();
                if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the offset is halved, rounding up: for example, offset 3 gives
                    // 2.
                    position_offset = (position_offset + 1) / 2;
                }
                // Accepts only indices that exist in the page list. For example, firstPage 0 and
                // 20 pages allow 0 through 19. Anything else raises the interval alert.
                if ((new_position >= firstPage && new_position <= target.getPages().size() + firstPage - 1)) {
                    FragmentManager fm = ((FragmentActivity) target.getContext()).getSupportFragmentManager();
                    CatalogFragment fragment = (CatalogFragment) fm.findFragmentByTag("ktaFragment");
                    // Sends the page statistics event. In landscape, the line after it sends the
                    // same event a second time.
                    if (fragment != null)
                        fragment.sendStats("eventCatalogPages");
                    if (fragment != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                        fragment.sendStats("eventCatalogPages");

                    // Each overlay branch is skipped when keycodeBack is present. It builds a new
                    // queue in this order: the action that leaves the overlay, a doNothing, and a
                    // new goToPage with the same params. This action itself does not move the page
                    // here.
                    if (target.getIsInSummary() && paramsObject.get("keycodeBack") == null) {
                            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                            // The index panel's visibility decides whether the expandable summary
                            // or the plain summary action is queued to close it.
                            View rl_index = ((Activity) target.getContext()).findViewById(R.id.fl_index);
                            if (rl_index.getVisibility() == View.VISIBLE) {
                                List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummaryExpandable", null, null, target.getInternalId(), "goToSummaryExpandable", false, paramsObject);
                                for (AbstractAction abstractAction : list)
                                    mainQue.addItemToQueue(abstractAction);
                            } else {
                                List<AbstractAction> list = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
                                for (AbstractAction abstractAction : list)
                                    mainQue.addItemToQueue(abstractAction);
                            }
                            for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                                mainQue.addItemToQueue(abstractAction);
                            for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObject))
                                mainQue.addItemToQueue(abstractAction);
                            mainQue.startQueue();
                    } else if (target.getIsInSearch() && paramsObject.get("keycodeBack") == null) {
                        // Before leaving search, the soft keyboard is dismissed and focus moves to
                        // the fragment's root view. The shared index panel is hidden.
                        final InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
                        CatalogFragment.mRootView.requestFocus();

                        ((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);
                        QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                        List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
                        for (AbstractAction abstractAction : list)
                            mainQue.addItemToQueue(abstractAction);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        mainQue.startQueue();
                    } else if (target.getIsInIndexAZ() && paramsObject.get("keycodeBack") == null) {
                        // The A–Z flag is cleared right here. If the index panel was visible it is
                        // just hidden, with no back action queued. When the catalog downloads all
                        // pages, the current page is checked for download.
                        target.setIsInIndexAZ(false);
                        QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                        if (((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).getVisibility() == View.VISIBLE) {
                            ((FragmentActivity) target.getContext()).findViewById(R.id.fl_index).setVisibility(View.GONE);

                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                FileManager.verifyCurrentPage(folder.getPath(), target.getCurrentPage(), target.getCatalogInfo().getDwndAll());
                            }
                        } else {
                            List<AbstractAction> list = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
                            for (AbstractAction abstractAction : list)
                                mainQue.addItemToQueue(abstractAction);
                        }
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        mainQue.startQueue();
                    } else if (target.getIsInDiapoMode() && paramsObject.get("keycodeBack") == null) {
                        // A pending diaporama image download is cancelled and its static reference
                        // cleared before the diaporama is left.
                        if(FileManager.dwn_imageTask != null) {
                            LogUtils.LOGD(TAG, "cancel download task from diapo when go to page");
                            FileManager.dwn_imageTask.cancel(true);
                            FileManager.dwn_imageTask = null;
                        }
                        QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                        List<AbstractAction> list;
                        // The params are copied so that the shared map keeps its values. The back
                        // action gets first_time "false" and toGoToPage "true".
                        Map<String, String> paramsObjectCopy = new HashMap<>();
                        paramsObjectCopy.putAll(paramsObject);
                        paramsObjectCopy.put("first_time", "false");
                        paramsObjectCopy.put("toGoToPage", "true");
                        list = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObjectCopy);
                        for (AbstractAction abstractAction : list)
                            mainQue.addItemToQueue(abstractAction);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        // The re-queued goToPage gets first_time set to null. In goToPage that
                        // null selects the fileManager branch instead of the sliding animation.
                        Map<String, String> paramsObjectCopy1 = new HashMap<>();
                        paramsObjectCopy1.putAll(paramsObject);
                        paramsObjectCopy1.put("first_time", null);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObjectCopy1))
                            mainQue.addItemToQueue(abstractAction);
                        mainQue.startQueue();
                    } else if (target.getIsInFavoritesList() && paramsObject.get("keycodeBack") == null) {
                        // Favorites is left through the same goBackFromDiapoPage sequence and
                        // params as diaporama mode, but without cancelling a download.
                        QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                        List<AbstractAction> list;
                        Map<String, String> paramsObjectCopy = new HashMap<>();
                        paramsObjectCopy.putAll(paramsObject);
                        paramsObjectCopy.put("first_time", "false");
                        paramsObjectCopy.put("toGoToPage", "true");
                        list = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObjectCopy);
                        for (AbstractAction abstractAction : list)
                            mainQue.addItemToQueue(abstractAction);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                            mainQue.addItemToQueue(abstractAction);
                        Map<String, String> paramsObjectCopy1 = new HashMap<>();
                        paramsObjectCopy1.putAll(paramsObject);
                        paramsObjectCopy1.put("first_time", null);
                        for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObjectCopy1))
                            mainQue.addItemToQueue(abstractAction);
                        mainQue.startQueue();
                    } else {
                        goToPage();
                    }
                } else {
                    // The interval shown runs from firstPage + 1 to getPagesNr() - offset +
                    // firstPage. For example, 20 pages with offset 2 and firstPage 0 give 1 to 18.
                    // The field is then reset to the current page and the keyboard closed.
                    showAlertCreateBuilder(String.format(Locale.US, target.getContext().getString(R.string.number_interval), firstPage + 1, target.getCatalogInfo().getPagesNr() - target.getCatalogInfo().getOffset() + firstPage), target.getContext());
                    setPageNumber();
                    InputMethodManager imm = (InputMethodManager) ((Txt) getInitiatorObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Txt) getInitiatorObject()).getWindowToken(), 0);
                    ((RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
                }
            }
            // Empty text changes nothing. The field is refilled with the current page, the
            // keyboard is closed and the action ends.
            if (paramsObject.get("text") != null && "".equals(paramsObject.get("text"))) {
                setPageNumber();
                InputMethodManager imm = (InputMethodManager) ((Txt) getInitiatorObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Txt) getInitiatorObject()).getWindowToken(), 0);
                ((RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
                endAndClearAction();
            }

            // keycodeBack restores the field and ends the action. This also runs after a non-empty
            // text has already started goToPage above.
            if (paramsObject.get("keycodeBack") != null) {
                setPageNumber();
                InputMethodManager imm = (InputMethodManager) ((Txt) getInitiatorObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Txt) getInitiatorObject()).getWindowToken(), 0);
                ((RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
                endAndClearAction();
            }
        }
    }

    /**
     * Empty on purpose: goToPage and the tween's onFinished end the action through
     * endAndClearAction.
     */
    @Override
    protected void endAction(){}

    /**
     * Parses a page label, returning 0 for any non-numeric text. The parity checks also reject 0,
     * so such labels never trigger the one-spread step.
     */
    private static int parsePageOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Writes the current page back into the initiating Txt field as the user sees it, using
     * current_page from startAction. A result at or below firstPage is shown as an empty field.
     */
    void setPageNumber() {
        int actual_page;
        int next_page;
        String actual_page_string = "";
        int firstPage = target.getCatalogInfo().getFirstPage();
        if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait shows one number. For example, current_page 4, offset 0 and firstPage 0
            // give "5"; offset 5 would give 0, shown as blank.
            actual_page = current_page + 1 - target.getCatalogInfo().getOffset();
            if (actual_page > firstPage + 0) {
                actual_page_string = "" + actual_page;
            }
        } else {
            //offset doubtful, please check with clients in use
            actual_page = (current_page - firstPage) * 2 + firstPage - target.getCatalogInfo().getOffset();
            next_page = actual_page + 1;
            // The first spread shows only its right page, and the last spread only its left page.
            if (current_page == firstPage + 0 ) {
                if (next_page > firstPage + 0) {
                    actual_page_string = "" + next_page;
                }
            } else if (current_page == target.getPages().size() + firstPage - 1) {
                if (actual_page > firstPage + 0) {
                    actual_page_string = "" + actual_page;
                }
            } else {
                // Middle spreads drop any side that falls at or below firstPage. For example,
                // actual 0 and next 1 show just "1".
                if (actual_page <= firstPage + 0 && next_page <= firstPage + 0) {
                    actual_page_string = "";
                } else if (actual_page <= firstPage + 0) {
                    actual_page_string = "" + next_page;
                } else {
                    actual_page_string = actual_page + "-" + next_page;
                }
            }
        }

        ((Txt) getInitiatorObject()).getEditText().setText("" + actual_page_string);
    }

    /**
     * Performs the move prepared by startAction, using target, firstPage, current_page and
     * new_position from that call. In zoom mode with a real change, it queues zoomPageEnd,
     * doNothing and a new goToPage, then ends. Otherwise it frees the neighbours' images. Then it
     * either queues a fileManager action, when first_time is null, or animates the slide.
     */
    void goToPage() {
        if (target.getIsInZoomMode() && (current_page != new_position)) {
            InputMethodManager imm_goto = (InputMethodManager) ((AbstractContainer) getInitiatorObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm_goto.hideSoftInputFromWindow(((AbstractContainer) getInitiatorObject()).getWindowToken(), 0);
            ((RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
            // The queued goToPage reuses the same params, so it resolves the same destination once
            // zoom has ended.
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
            List<AbstractAction> list = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);
            for (AbstractAction abstractAction : list)
                mainQue.addItemToQueue(abstractAction);
            for (AbstractAction abstractAction : ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject))
                mainQue.addItemToQueue(abstractAction);
            for (AbstractAction abstractAction : ActionManager.getInstance().getAction("goToPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToPage", false, paramsObject))
                mainQue.addItemToQueue(abstractAction);
            mainQue.startQueue();
            endAndClearAction();
        } else {
            InputMethodManager imm_goto = (InputMethodManager) ((AbstractContainer) getTargetObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm_goto.hideSoftInputFromWindow(((AbstractContainer) getTargetObject()).getWindowToken(), 0);
            if (current_page != new_position) {
                // Frees the page just before the current one unless it is the destination. Index
                // current_page - firstPage - 1 is the previous entry in the page list.
                if (current_page > firstPage + 0 && current_page - 1 != new_position) {
                    Page prevPage = target.getPages().get(current_page - firstPage - 1);
                    ((ImageView) ((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((NormalPage) prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((ZoomPage) prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((DiaporamaPage) prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
                    if (prevPage.getPageNr() == firstPage + 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
                        ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
                    }
                    // Children 0 to 2 are the normal, zoom and diaporama layers cast above.
                    // Everything from index 3 upward is removed, from the end backwards so that
                    // the indices stay valid.
                    count = prevPage.getChildCount();
                    for (int i = count - 1; i >= 3; i--) {
                        prevPage.getChildAt(i).clearAnimation();
                        prevPage.removeViewAt(i);
                    }
                }
                // Same clearing for the page just after the current one; it is skipped on the last
                // page or when that page is the destination.
                if (current_page < target.getPages().size() + firstPage - 1 && current_page + 1 != new_position) {
                    Page nextPage = target.getPages().get(current_page - firstPage + 1);
                    ((ImageView) ((NormalPage) nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((NormalPage) nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((ZoomPage) nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((ZoomPage) nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
                    ((ImageView) ((DiaporamaPage) nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
                    ((ImageView) ((DiaporamaPage) nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
                    count = nextPage.getChildCount();
                    for (int i = count - 1; i >= 3; i--) {
                        nextPage.getChildAt(i).clearAnimation();
                        nextPage.removeViewAt(i);
                    }
                }
            }

            // The first_time null case covers the re-queued calls from the overlay and zoom paths,
            // and any call whose params lack the key. It stops the file manager queue and the
            // download-all queue before starting a new one.
            if (paramsObject.get("first_time") == null) {
                if (FileManager.mainQue != null) {
                    LogUtils.LOGD(TAG, "end queue in go to page");
                    FileManager.mainQue.endQueue();
                }
                if (CatalogFragment.queueDwndAll != null)
                    CatalogFragment.queueDwndAll.endQueue();
                //only if called from normal sequences, not from 3D diaporama
                if (!from3DDiapo) {
                    InputMethodManager imm = (InputMethodManager) ((AbstractContainer) getInitiatorObject()).getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((AbstractContainer) getInitiatorObject()).getWindowToken(), 0);
                }
                // Target is read again from the action object before the catalog folder path is
                // built; mkdirs creates the folder if it is absent.
                target = (Catalog) getTargetObject();
                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                folder.mkdirs();
                // These entries are written into this action's params, which are handed to the
                // fileManager action. Here current_page is the destination's 0-based index, to
                // which verifyCurrentPage adds firstPage.
                paramsObject.put("fromGoToPage", "true");
                paramsObject.put("path", folder.getPath());
                // The local int hides the String field of the same name and holds the
                // destination's 0-based index. For example, new_position 5 with firstPage 1 gives
                // 4.
                int aux_position = new_position - firstPage;
                paramsObject.put("current_page", "" + aux_position);
                paramsObject.put("dwndOnlyCurrentPage", "true");
                LogUtils.LOGD(TAG, "page - position from gotoPage" + aux_position);

                // A new queue runs the fileManager action with this action's params. The page is
                // not animated in this branch.
                QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
                List<AbstractAction> list = ActionManager.getInstance().getAction("fileManager", null, null, target.getInternalId(), "fileManager", false, paramsObject);
                for (AbstractAction abstractAction : list)
                    mainQue.addItemToQueue(abstractAction);
                mainQue.startQueue();
            } else {
                // Moving forward places the destination one catalog width to the right of the
                // current page. For example, current x 100 and width 800 give x 900. Moving
                // backward places it at -700.
                if (current_page < new_position) {
                    newXPos = (int) target.getPages().get(current_page - firstPage).getXPos() + (int) target.getObjectWidth();
                    target.getPages().get(new_position - firstPage).setXPos("" + newXPos);
                    target.getPages().get(new_position - firstPage).layout(newXPos, (int) target.getPages().get(new_position - firstPage).getYPos(), newXPos + (int) target.getPages().get(new_position - firstPage).getObjectWidth(), (int) target.getPages().get(new_position - firstPage).getYPos() + (int) target.getPages().get(new_position - firstPage).getObjectHeight());
                }
                if (current_page > new_position) {
                    newXPos = (int) target.getPages().get(current_page - firstPage).getXPos() - (int) target.getObjectWidth();
                    target.getPages().get(new_position - firstPage).setXPos("" + newXPos);
                    target.getPages().get(new_position - firstPage).layout(newXPos, (int) target.getPages().get(new_position - firstPage).getYPos(), newXPos + (int) target.getPages().get(new_position - firstPage).getObjectWidth(), (int) target.getPages().get(new_position - firstPage).getYPos() + (int) target.getPages().get(new_position - firstPage).getObjectHeight());
                }
                // The two views and their start rectangles are captured after the destination is
                // placed, so the tween starts from these positions.
                currentPage = target.getPages().get(current_page - firstPage);
                goToPage = target.getPages().get(new_position - firstPage);
                ((NormalPage) goToPage.getChildAt(0)).setActionString("id:normalPageActions");
                ((ZoomPage) goToPage.getChildAt(1)).setActionString("id:zoomPageActions");

                currentPageXPos = (int) currentPage.getXPos();
                currentPageYPos = (int) currentPage.getYPos();
                currentPageObjWidth = (int) currentPage.getObjectWidth();
                currentPageObjHeight = (int) currentPage.getObjectHeight();

                goToPageXPos = (int) goToPage.getXPos();
                goToPageYPos = (int) goToPage.getYPos();
                goToPageObjWidth = (int) goToPage.getObjectWidth();
                goToPageObjHeight = (int) goToPage.getObjectHeight();

                Tween tween = new Tween(new Tween.TweenCallback() {
                    @Override
                    public void onTick(float time, long duration) {
                        int xSpan;
                        if (current_page < new_position) {
                            xSpan = (int) Tween.strongEaseInOut(time, 0, (int) target.getObjectWidth(), duration);
                            currentPage.layout(currentPageXPos - xSpan, currentPageYPos, currentPageXPos - xSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
                            goToPage.layout(goToPageXPos - xSpan, goToPageYPos, goToPageXPos - xSpan + goToPageObjWidth, goToPageYPos + goToPageObjHeight);
                        }
                        if (current_page > new_position) {
                            xSpan = (int) Tween.strongEaseInOut(time, 0, (int) target.getObjectWidth(), duration);
                            currentPage.layout(currentPageXPos + xSpan, currentPageYPos, currentPageXPos + xSpan + currentPageObjWidth, currentPageYPos + currentPageObjHeight);
                            goToPage.layout(goToPageXPos + xSpan, goToPageYPos, goToPageXPos + xSpan + goToPageObjWidth, goToPageYPos + goToPageObjHeight);
                        }
                    }

                    @Override
                    public void onFinished() {
                        if (current_page != new_position) {
                            int pagesSize = target.getPages().size();
                            for (int j = 0; j < pagesSize; j++) {
                                // Each page's offset from the destination in page widths. For
                                // example, parent width 1000, width 800 and destination index 4
                                // put page number 5 at 100 + 800 = 900.
                                int i = target.getPages().get(j).getPageNr() - (new_position - firstPage);
                                int xOrdinate = (int) target.getObjectWidth() * i;
                                newXPos = (int) ((target.getPages().get(j).getParentWidth() - target.getPages().get(j).getObjectWidth()) / 2.00f) + xOrdinate;
                                target.getPages().get(j).setXPos("" + newXPos);
                                target.getPages().get(j).layout((int) target.getPages().get(j).getXPos(), (int) target.getPages().get(j).getYPos(), (int) target.getPages().get(j).getXPos() + (int) target.getPages().get(j).getObjectWidth(), (int) target.getPages().get(j).getYPos() + (int) target.getPages().get(j).getObjectHeight());
                            }
                            target.setCurrentPage(new_position - firstPage);
                            // The old page's images are kept when it is adjacent to the
                            // destination, because it stays next to the new current page.
                            if (current_page + 1 != new_position && current_page - 1 != new_position) {
                                ((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
                                ((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
                                ((ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
                                ((ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
                                ((ImageView) ((DiaporamaPage) currentPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
                                ((ImageView) ((DiaporamaPage) currentPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);

                                if (current_page == firstPage + 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                    ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
                                    ((ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
                                }

                                int count = currentPage.getChildCount();
                                for (int i = count - 1; i >= 3; i--) {
                                    currentPage.getChildAt(i).clearAnimation();
                                    currentPage.removeViewAt(i);
                                }
                            }
                            // The download-all setting passes through only when it is "y";
                            // otherwise "n" is passed, so the check runs in either case.
                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                LogUtils.LOGD(TAG, "verify current page 1");
                                FileManager.verifyCurrentPage(folder.getPath(), new_position - firstPage, target.getCatalogInfo().getDwndAll());
                            } else {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                FileManager.verifyCurrentPage(folder.getPath(), new_position - firstPage, "n");
                            }
                        } else {
                            // With no change, only the current page index and the download check
                            // are refreshed.
                            target.setCurrentPage(new_position - firstPage);
                            if ("y".equals(target.getCatalogInfo().getDwndAll())) {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                LogUtils.LOGD(TAG, "verify current page 2");
                                FileManager.verifyCurrentPage(folder.getPath(), new_position - firstPage, target.getCatalogInfo().getDwndAll());
                            } else {
                                File folder = new File(target.getCatalogInfo().getCatalogPath() + target.getCatalogInfo().getCatalogDesc());
                                folder.mkdirs();
                                FileManager.verifyCurrentPage(folder.getPath(), new_position - firstPage, "n");
                            }
                        }
                        ((RelativeLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
                        endAndClearAction();
                    }
                });
                // A move to the same page still runs the tween, for 10 ms instead of 500, so that
                // onFinished ends the action.
                if (current_page == new_position) {
                    tween.start(10);
                } else {
                    tween.start(500);
                }
            }
        }
    }

    /**
     * Shows a cancelable message with an OK button. It does nothing when the context is null or
     * its activity is finishing. The dialog is built on the catalog's context; the context
     * argument is used only for that check and is cast to FragmentActivity.
     */
    public void showAlertCreateBuilder(String string, Context context) {
        if (context != null && !((FragmentActivity) context).isFinishing()) {
            AlertDialog.Builder builderW = new AlertDialog.Builder(target.getContext());
            builderW.setCancelable(true).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builderW.setMessage(string).create().show();
        }
    }
}
