package com.obrano.catalog.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps every registered action in three places: grouped by name, grouped by target, and in the
 * public list of all actions in registration order.
 */
public class ActionManagerCore {
	private Map<String, List<AbstractAction>> byName = new HashMap<String, List<AbstractAction>>();
	private Map<Object, List<AbstractAction>> byTarget = new HashMap<Object, List<AbstractAction>>();
	public final List<AbstractAction> actions = new Vector<AbstractAction>(0);
	
	/**
	 * Duplicates are not checked, so registering the same action twice puts it twice in every
	 * list. A null name or target is grouped under the null key.
	 */
	public void registerAction(AbstractAction action) {
		// if there is no list for the target yet, add an empty list
		if (byTarget.get(action.getTarget()) == null) {
			byTarget.put(action.getTarget(), new Vector<AbstractAction>());
		}
		// add the action to the target list
		byTarget.get(action.getTarget()).add(action);
		// if there is no list for the name yet, add an empty list
		if (byName.get(action.getActionName()) == null) {
			byName.put(action.getActionName(), new Vector<AbstractAction>());
		}
		// add the action to the name list
		byName.get(action.getActionName()).add(action);
		// add the action to the list of all actions
		actions.add(action);
	}

	/**
	 * A non-null action takes precedence, and the name and target are then ignored. Otherwise
	 * every action matching the filter is killed.
	 */
	public void removeAction(AbstractAction action, String actionName,
			Object target) {
		// create a list to store all actions to be killed
		List<AbstractAction> toClear = new Vector<AbstractAction>(0);
		// check to see if a specific action has been passed or not
		if (action != null) {
			toClear.add(action);
		} else {
			// search for all actions that match the given parameters
			toClear = filterActions(actionName, target);
		}
		// loop through and kill every action
		for (AbstractAction abstractAction : toClear) {
			deleteAction(abstractAction);
		}
	}

	/**
	 * The action is killed before it leaves the list. List entries are matched by identity, not by
	 * equals.
	 */
	private void deleteAction(AbstractAction action) {
		// kill the passed action
		action.killAction();
		// drop the action from the name and target groups
		removeFrom(byName, action.getActionName(), action);
		removeFrom(byTarget, action.getTarget(), action);
		// search for the given action in the action list and remove it
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i) == action) {
				actions.remove(i);
				i--;
			}
		}
	}

	private static void removeFrom(Map<?, List<AbstractAction>> map, Object key, AbstractAction action) {
		List<AbstractAction> list = map.get(key);
		if (list == null) {
			return;
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == action) {
				list.remove(i);
			}
		}
		if (list.isEmpty()) {
			map.remove(key);
		}
	}

	/**
	 * A name narrows by name and, if a target is also given, by that same target instance. A
	 * target alone selects by target. With neither, the result is empty.
	 */
	private List<AbstractAction> filterActions(String actionName, Object target) {
		// create a list to put actions that match the filter
		List<AbstractAction> foundActions = new Vector<AbstractAction>(0);
		// check if a name was given
		if (actionName != null) {
			// search through the actions with the given name for actions that
			// match the given parameters
			for (AbstractAction abstractAction : byName.containsKey(actionName) ? byName.get(actionName) : new Vector<AbstractAction>(0)) {
				if (actionName.equals(abstractAction.getActionName())) {
					foundActions.add(abstractAction);
				}
			}
			// if an action found so far does not match the target parameter
			// remove it
			if (target != null) {
				// Target matching uses ==, so an equal but different target object does not match.
				List<AbstractAction> tmpFoundActions = new Vector<AbstractAction>(
						0);
				for (AbstractAction abstractAction : foundActions) {
					if (abstractAction.getTarget() == target) {
						tmpFoundActions.add(abstractAction);
					}
				}
				foundActions = tmpFoundActions;
			}
		// if no name is given, search through all actions with the given target
		} else {
			if (target != null) {
				for (AbstractAction abstractAction : byTarget.containsKey(target) ? byTarget.get(target) : new Vector<AbstractAction>(0)) {
					if (abstractAction.getTarget() == target) {
						foundActions.add(abstractAction);
					}
				}
			} else {
				// With both name and target null nothing matches, so removeAction(null, null,
				// null) kills nothing.
				foundActions = new Vector<AbstractAction>(0);
			}
		}
		
		
		return foundActions;
	}

}
