/*
 * Turns text descriptions into gesture triggers and runnable action objects. resolveAction parses
 * a semicolon-separated "key:value" string and fetches the matching ActionDescInfos from
 * ModulesManager. getNewTriggers then builds one trigger per "|"-separated trigger name and
 * installs the list on the caller. At dispatch, doAction and doQueue split a comma list of action
 * names, and getAction maps each name to a class name. checkForExternalClass creates that class by
 * reflection, trying an app-package override first, and the resulting list goes to
 * QueueHandler.addQueue. The instance fields lastAction, actualTime and prevScaleTime carry state
 * across calls so that a manageMapsAndHotspots action coming within 100 ms of a zoomPageEnd is
 * dropped.
 */
package com.obrano.catalog.actions;

import android.content.Context;
import android.view.View;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.catalog.abstracts.AbstractTrigger;
import com.obrano.catalog.eventHandlerPack.QueueHandler;
import com.obrano.catalog.managers.FileManager;
import com.obrano.catalog.managers.ModulesManager;
import com.obrano.catalog.managers.ScopingManager;
import com.obrano.catalog.objects.ActionDescInfo;
import com.obrano.catalog.objects.ActionDescInfos;
import com.obrano.catalog.triggers.ActionUpIn3DModeTrigger;
import com.obrano.catalog.triggers.ActionUpTrigger;
import com.obrano.catalog.triggers.ChangeCurrentPageTrigger;
import com.obrano.catalog.triggers.DoubleTapTrigger;
import com.obrano.catalog.triggers.DragTrigger;
import com.obrano.catalog.triggers.FlingIn3DModeTrigger;
import com.obrano.catalog.triggers.FlingToLeftTrigger;
import com.obrano.catalog.triggers.FlingToRightTrigger;
import com.obrano.catalog.triggers.FlingTrigger;
import com.obrano.catalog.triggers.PinchEndTrigger;
import com.obrano.catalog.triggers.PinchTrigger;
import com.obrano.catalog.triggers.SingleTapTrigger;
import com.obrano.catalog.triggers.TapOnEditTxtTrigger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Singleton: the one instance is created while the class initializes, and that first constructor
 * call sets enforced, so any later construction throws an Error; callers reach it through
 * getInstance.
 */
public class ActionManager {

    static String TAG = ActionManager.class.getSimpleName();
    /**
     * Starts false and becomes true on the first constructor call, which is the static instance
     * below; from then on every new ActionManager() throws.
     */
    protected static boolean enforced = false;
    /**
     * Must stay declared after enforced, because static initializers run in text order; if
     * enforced were initialized later, its false would overwrite the true set by this constructor
     * and allow a second instance.
     */
    protected static ActionManager instance = new ActionManager();
    /**
     * Shared by all callers; registerAction and removeAction only delegate to it.
     */
    private static ActionManagerCore actionManagerCore = new ActionManagerCore();

    protected int queueId = 0;
    /**
     * Holds the actionString of the last action that was built and not dropped;
     * checkForExternalClass compares it with "zoomPageEnd". Starting as "" means the first
     * manageMapsAndHotspots is never dropped.
     */
    protected String lastAction = "";
    /**
     * Both are System.currentTimeMillis() stamps set in getAction: actualTime when
     * manageMapsAndHotspots is built, prevScaleTime when zoomPageEnd is built; their difference is
     * tested against 100 ms.
     */
    long actualTime, prevScaleTime;

    public ActionManager() {
        if (enforced) {
            throw new Error(" Error - Incerci sa instantiezi un Singleton");
        } else {
            enforced = true;
            return;
        }
    }

    public static ActionManager getInstance() {
        return instance;
    }

    /**
     * Only checks that a colon appears somewhere. For "id:zoomMod;params:fast" it sets id to
     * "zoomMod" and params to "fast". A value holding more colons is cut at the second one
     * ("params:a:b" gives "a"), and a segment that matches a key but has no colon makes the [1]
     * index throw ArrayIndexOutOfBoundsException.
     */
    public void resolveAction(AbstractContainer caller, String actionsString) {

        if (!actionsString.contains(":")) {
            throw new Error("\n\n Cod erroare: 1000; \n " +
                    "Se incearca setare de actiune cu un string gresit; " +
                    "String de actiune trebuie sa fie de forma TRIGGER:NUME_TRIGGER;ACTIUNE:NUME_ACTIUNE;TARGET:targetObjId \n");
        }

        // The regex escape is harmless; this splits on each literal semicolon.
        String actions[] = actionsString.split("\\;");

        String id = null, params = null;

        for (String str : actions) {
            // This is a substring match on the key, so any segment whose key contains "id" sets id,
            // and the last such segment wins. For "params" the whole segment is matched.
            if (str.split(":")[0].contains("id"))
                id = str.split(":")[1];
            if (str.contains("params"))
                params = str.split(":")[1];
        }

        // If no segment matched "id", id is still null when it is passed to this lookup.
        ActionDescInfos actionDesc = ModulesManager.getInstance().getActionDescInfos(id);

        // When the lookup returns null, the caller's current triggers are left untouched rather
        // than cleared.
        if (actionDesc != null) {
            caller.setNewTriggers(getNewTriggers(caller, actionDesc, params));
        }
    }

    /**
     * Keeps the order of the description's actions, then the order of the trigger names inside
     * each action. For example, a trigger field "singleTap|doubleTap" yields two triggers that
     * share the same ActionDescInfo and params. An action list with no entries returns an empty
     * list, and an unknown name lets the IllegalArgumentException from valueOf escape.
     */
    public ArrayList<AbstractTrigger> getNewTriggers(AbstractContainer initiator, ActionDescInfos actionDescInfos, String params) {

        ArrayList<AbstractTrigger> triggers = new ArrayList<AbstractTrigger>();

        for (ActionDescInfo actionDescInfo : actionDescInfos.getActions()) {

            // Spaces around "|" are kept in each name, and valueOf would then reject the name.
            String triggerNames[] = actionDescInfo.getTrigger().split("\\|");

            for (String triggerName : triggerNames) {

                AbstractTrigger trigger = getTrigger(initiator, triggerName, actionDescInfo, params);

                // Each trigger takes the action type of its description, so triggers split from
                // one entry share the same type.
                trigger.setActionType(actionDescInfo.getType());

                triggers.add(trigger);
            }
        }

        return triggers;
    }


    /**
     * Constant names are matched exactly and case-sensitively against the trigger names in the
     * action descriptions, so renaming a constant breaks every description that uses the old name.
     */
    public enum TriggerTypes {
        singleTap, drag, actionUp, flingToRight, flingToLeft, pinch, doubleTap, fling, pinchEnd, tapOnEditTxt, changeCurrentPage, flingIn3DMode, actionUpIn3DMode
    }

    /**
     * Each of the 13 TriggerTypes constants has a case, so a valid name never returns null. An
     * invalid name throws IllegalArgumentException and a null name throws NullPointerException,
     * both from valueOf. Every trigger gets the same three arguments.
     */
    public AbstractTrigger getTrigger(AbstractContainer initiator, String triggerName, ActionDescInfo actionDescInfo, String params) {

        AbstractTrigger newTrigger = null;

        switch (TriggerTypes.valueOf(triggerName)) {
            case singleTap:
                newTrigger = new SingleTapTrigger(initiator, actionDescInfo, params);
                break;
            case flingToRight:
                newTrigger = new FlingToRightTrigger(initiator, actionDescInfo, params);
                break;
            case flingToLeft:
                newTrigger = new FlingToLeftTrigger(initiator, actionDescInfo, params);
                break;
            case pinch:
                newTrigger = new PinchTrigger(initiator, actionDescInfo, params);
                break;
            case drag:
                newTrigger = new DragTrigger(initiator, actionDescInfo, params);
                break;
            case actionUp:
                newTrigger = new ActionUpTrigger(initiator, actionDescInfo, params);
                break;
            case doubleTap:
                newTrigger = new DoubleTapTrigger(initiator, actionDescInfo, params);
                break;
            case fling:
                newTrigger = new FlingTrigger(initiator, actionDescInfo, params);
                break;
            case pinchEnd:
                newTrigger = new PinchEndTrigger(initiator, actionDescInfo, params);
                break;
            case tapOnEditTxt:
                newTrigger = new TapOnEditTxtTrigger(initiator, actionDescInfo, params);
                break;
            case changeCurrentPage:
                newTrigger = new ChangeCurrentPageTrigger(initiator, actionDescInfo, params);
                break;
            case flingIn3DMode:
                newTrigger = new FlingIn3DModeTrigger(initiator, actionDescInfo, params);
                break;
            case actionUpIn3DMode:
                newTrigger = new ActionUpIn3DModeTrigger(initiator, actionDescInfo, params);
                break;
        }

        return newTrigger;
    }


    /**
     * Only increments the counter; it builds no queue object itself.
     */
    public void buildQueue() {
        queueId++;
    }

    public void registerAction(AbstractAction action) {
        actionManagerCore.registerAction(action);
    }

    public void removeAction(AbstractAction action, String actionName, Object targetObject) {
        actionManagerCore.removeAction(action, actionName, targetObject);
    }

    /**
     * Follows the same path as doAction: it builds the action list and hands it to
     * QueueHandler.addQueue with identical arguments.
     */
    public void doQueue(AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {

        ArrayList<String> actionArr = new ArrayList<String>();
        // The action argument is passed as the string to split, so "nextPage,doNothing" builds two
        // actions in that order.
        ArrayList<AbstractAction> list = getActions(action, callerObj, initiatorObj, targetObjId, action, confirmation, params);

        QueueHandler.addQueue(list, true, null, null, false);
    }

    /**
     * One event may name several comma-separated actions; all of them are resolved against the
     * same caller, initiator, target id and params.
     */
    public void doAction(AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {

        ArrayList<AbstractAction> list = getActions(action, callerObj, initiatorObj, targetObjId, action, confirmation, params);

        QueueHandler.addQueue(list, true, null, null, false);

    }

    /**
     * Splits on "," and concatenates the lists from each element, keeping order and duplicates.
     * Each element is passed on as both actionString and action, so the action class is chosen
     * per element.
     */
    private ArrayList getActions(String actionsString, AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {

        ArrayList actionsArray = new ArrayList<AbstractAction>();
        String[] actionArray = actionsString.split(",");
        for (String actionArrayElem : actionArray) {
            List<AbstractAction> actionsGot = getAction(actionArrayElem, callerObj, initiatorObj, targetObjId, actionArrayElem, confirmation, params);
            for (AbstractAction abstractAction : actionsGot) {
                actionsArray.add(abstractAction);
            }
        }

        return actionsArray;

    }

    /**
     * Resolves the target once, then maps the exact name through ActionName. "self" means the
     * caller and "parent" means the initiator's parent; that case needs a non-null initiatorObj.
     * Any other value is looked up by id in ScopingManager. Each valid name adds exactly one
     * element, so the list has size one, but that element is null when checkForExternalClass could
     * not build the action.
     */
    public List<AbstractAction> getAction(String actionString, AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {

        List<AbstractAction> actionsArray = new Vector<AbstractAction>();
        AbstractContainer targetObject;

        if ("self".equals(targetObjId))
            targetObject = callerObj;
        else if ("parent".equals(targetObjId))
            targetObject = initiatorObj.getParentObject();
        else
            targetObject = ScopingManager.getInstance().getObjectById(targetObjId);

        // The enum constant name is not always the class name: indexAZ maps to GoToIndexAZAction,
        // firstPage to GoToFirstPageAction and doAnimation to AnimationAction.
        switch (ActionName.valueOf(action)) {

            case nextPage:

                actionsArray.add(checkForExternalClass(NextPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case prevPage:

                actionsArray.add(checkForExternalClass(PrevPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragPage:

                actionsArray.add(checkForExternalClass(DragPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragPageEnd:

                actionsArray.add(checkForExternalClass(DragPageEndAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case zoomPage:

                actionsArray.add(checkForExternalClass(ZoomPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragInZoomPage:

                actionsArray.add(checkForExternalClass(DragInZoomPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case flingInZoomPage:

                actionsArray.add(checkForExternalClass(FlingInZoomPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case zoomPageEnd:

                // Stamped before the action is built so that a later manageMapsAndHotspots can
                // measure how long after the zoom end it arrived.
                prevScaleTime = System.currentTimeMillis();

                actionsArray.add(checkForExternalClass(ZoomPageEndAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case doNothing:

                actionsArray.add(checkForExternalClass(DoNothingAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case diapoPage:

                actionsArray.add(checkForExternalClass(DiapoPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goBackFromDiapoPage:

                actionsArray.add(checkForExternalClass(GoBackFromDiapoPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToPage:

                actionsArray.add(checkForExternalClass(GoToPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case changePageNumber:

                actionsArray.add(checkForExternalClass(ChangePageNumberAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToNextPage:

                actionsArray.add(checkForExternalClass(GoToNextPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToPrevPage:

                actionsArray.add(checkForExternalClass(GoToPrevPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToSummary:

                actionsArray.add(checkForExternalClass(GoToSummaryAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToSummaryExpandable:

                actionsArray.add(checkForExternalClass(GoToSummaryExpandableAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goBackFromSummary:

                actionsArray.add(checkForExternalClass(GoBackFromSummaryAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragInSummary:

                actionsArray.add(checkForExternalClass(DragInSummaryAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case flingInSummary:

                actionsArray.add(checkForExternalClass(FlingInSummaryAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragEndInSummary:

                actionsArray.add(checkForExternalClass(DragEndInSummaryAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case nextPager:

                actionsArray.add(checkForExternalClass(NextPagerAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case prevPager:

                actionsArray.add(checkForExternalClass(PrevPagerAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragPager:

                actionsArray.add(checkForExternalClass(DragPagerAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragPagerEnd:

                actionsArray.add(checkForExternalClass(DragPagerEndAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case downloadOneFile:

                actionsArray.add(checkForExternalClass(DownloadOneFileAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case fileManager:

                // FileManager lives outside this package; checkForExternalClass special-cases this
                // name when it falls back to the built-in class.
                actionsArray.add(checkForExternalClass(FileManager.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case manageMapsAndHotspots:

                // Stamping actualTime here, together with the true flag below, makes this the only
                // action checked against a recent zoomPageEnd.
                actualTime = System.currentTimeMillis();

                actionsArray.add(checkForExternalClass(ManageMapsAndHotspotsAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, true, actionString));
                break;

            case sharePage:

                actionsArray.add(checkForExternalClass(SharePageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case setFavoritePage:

                actionsArray.add(checkForExternalClass(SetFavoritePageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goToFavoritesList:

                actionsArray.add(checkForExternalClass(GoToFavoritesListAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case search:

                actionsArray.add(checkForExternalClass(SearchAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragInSearch:

                actionsArray.add(checkForExternalClass(DragInSearchAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case flingInSearch:

                actionsArray.add(checkForExternalClass(FlingInSearchAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case dragEndInSearch:

                actionsArray.add(checkForExternalClass(DragEndInSearchAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case showSearchResult:

                actionsArray.add(checkForExternalClass(ShowSearchResultAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case goBackFromSearch:

                actionsArray.add(checkForExternalClass(GoBackFromSearchAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case home:

                actionsArray.add(checkForExternalClass(HomeAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case help:

                actionsArray.add(checkForExternalClass(HelpAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case indexAZ:

                actionsArray.add(checkForExternalClass(GoToIndexAZAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case firstPage:

                actionsArray.add(checkForExternalClass(GoToFirstPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case lastPage:

                actionsArray.add(checkForExternalClass(GoToLastPageAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case basket:

                actionsArray.add(checkForExternalClass(BasketAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case hideActionBar:

                actionsArray.add(checkForExternalClass(HideActionBarAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case searchEditText:

                actionsArray.add(checkForExternalClass(SearchEditTextAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;

            case handleKeyboard:
                actionsArray.add(checkForExternalClass(HandleKeyboardAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;
            case doAnimation:

                actionsArray.add(checkForExternalClass(AnimationAction.class.getSimpleName(), callerObj, initiatorObj, targetObject, confirmation, params, false, actionString));
                break;
        }

        return actionsArray;
    }

    /**
     * Looks for a Context on the caller first, then the initiator, then the target, which must
     * then be a View for the cast to work. If none is available it returns null early, before
     * lastAction is touched. For a package "com.example.app" and "NextPageAction", it first tries
     * "com.example.app.catalog.NextPageActionApp".
     */
    AbstractAction checkForExternalClass(String actionName, AbstractContainer callerObj, AbstractContainer initiatorObj, Object targetObject, Boolean confirmation, Map<String, String> params, boolean verifyZoomPageEnd, String actionString) {

        AbstractAction actionObj = null;

        Context context = null;
        if (callerObj != null)
            context = callerObj.getContext();
        if (context == null && initiatorObj != null)
            context = initiatorObj.getContext();
        if (context == null) {
            if (targetObject == null)
                return null;
            else
                context = ((View) targetObject).getContext();
        }
        // An app-specific "<package>.catalog.<name>App" class takes precedence over the built-in one
        String extClassName = context.getPackageName() + ".catalog." + actionName + "App";

        try {

            // Any exception here falls through to the built-in class: a missing class, no matching
            // constructor, a throwing constructor, or a result that is not an AbstractAction.
            Class<?> extClass = Class.forName(extClassName);

            // Both override and built-in classes must declare a public constructor with exactly
            // these parameter types (AbstractContainer, AbstractContainer, Object, Boolean, Map);
            // getConstructor sees no other.
            Constructor<?> extConstructor = extClass.getConstructor(AbstractContainer.class, AbstractContainer.class, Object.class, Boolean.class, Map.class);

            actionObj = (AbstractAction) extConstructor.newInstance(callerObj, initiatorObj, targetObject, confirmation, params);


        } catch (Exception eExt) {
            try {
                String intClassName;
                // Only this name is resolved under the managers package; every other name is
                // looked up in the actions package.
                if ("FileManager".equals(actionName))
                    intClassName = "com.obrano.catalog.managers." + actionName;
                else
                    intClassName = "com.obrano.catalog.actions." + actionName;
                Class<?> intClass = Class.forName(intClassName);

                Constructor<?> intConstructor = intClass.getConstructor(AbstractContainer.class, AbstractContainer.class, Object.class, Boolean.class, Map.class);

                actionObj = (AbstractAction) intConstructor.newInstance(callerObj, initiatorObj, targetObject, confirmation, params);

            } catch (Exception e1) {
            }
        }
        // Drop the action if it comes right after a zoom end
        if (verifyZoomPageEnd && "zoomPageEnd".equalsIgnoreCase(lastAction) && actualTime - prevScaleTime < 100) {
            // Example: a zoomPageEnd at 1000 ms and then manageMapsAndHotspots at 1060 ms gives a
            // 60 ms gap, so the action is dropped; at 1150 ms it would be kept. Setting
            // prevScaleTime to 0 makes the next gap huge, so only the first such action after a
            // zoom end is dropped. lastAction stays "zoomPageEnd" here. Inside one comma list such
            // as "zoomPageEnd,manageMapsAndHotspots", the gap is near 0 and the second action is
            // dropped.
            prevScaleTime = 0;
            actionObj = null;
        } else {
            // Recorded even when actionObj is null, so a failed build still counts as the last
            // action for the zoom check.
            lastAction = actionString;
        }

        return actionObj;

    }

    /**
     * Only valueOf and the switch in getAction use these constants, so their order has no effect;
     * each name must match the action strings exactly and needs its own case in getAction.
     */
    public enum ActionName {
        nextPage, prevPage, dragPage, dragInZoomPage, dragPageEnd, zoomPage, flingInZoomPage, zoomPageEnd, doNothing,
        diapoPage, goBackFromDiapoPage, goToPage, changePageNumber, goToNextPage, goToPrevPage,
        goToSummary, goBackFromSummary, dragInSummary, flingInSummary, dragEndInSummary,
        nextPager, prevPager, dragPager, dragPagerEnd,
        downloadOneFile, fileManager, manageMapsAndHotspots,
        sharePage, setFavoritePage, goToFavoritesList,
        search, dragInSearch, dragEndInSearch, flingInSearch, showSearchResult, goBackFromSearch, home, help, indexAZ, firstPage, lastPage, basket, goToSummaryExpandable, hideActionBar, searchEditText, handleKeyboard, doAnimation
    }

}
