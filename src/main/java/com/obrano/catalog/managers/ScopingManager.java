/*
 * Shared string-keyed lookup of AbstractContainer objects, each stored under its own internal id,
 * so other code can fetch a container by id. SkinManager, for example, fetches "mainframe".
 * getInstance creates the singleton on first use, and the enforced flag makes any later
 * constructor call throw an Error.
 */
package com.obrano.catalog.managers;

import com.obrano.catalog.abstracts.AbstractContainer;
import com.obrano.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ScopingManager {
	
	public static ScopingManager getInstance() {
			if (instance == null) {
				LogUtils.LOGD(TAG + "get instance in scoping manager",
						"instance is null");
				instance = new ScopingManager();
			}
			return instance;
		}

		public void setInstance(ScopingManager instance) {
			ScopingManager.instance = instance;
		}

		public void setEnforced(boolean enforced) {
			ScopingManager.enforced = enforced;
		}

		private static final String TAG = "ScopingManager";

		// STATIC: there will be only one single ScopingManager
		protected static boolean enforced = false;
		public static ScopingManager instance;

		public ScopingManager() {
			if (enforced)
				throw new Error(" Error - Incerci sa instantiezi un Singleton");
			else
				enforced = true;
		}

		private Map<String, AbstractContainer> mp = new HashMap<String, AbstractContainer>();

		/**
		 * Registering a second object with the same internal id replaces the first.
		 */
		public void registerObject(AbstractContainer object) {
			mp.put(object.getInternalId(), object);
			
		}

		public void removeObject(final String id) {
			mp.remove(id);
			
		}

		public AbstractContainer getObjectById(final String id) {
			return mp.get(id);
		}

		/**
		 * Returns the live map, so changes made through it affect every lookup.
		 */
		public Map<String, AbstractContainer> getMp() {
			return mp;
		}

		public void setMp(Map<String, AbstractContainer> mp) {
			this.mp = mp;
		}
}
