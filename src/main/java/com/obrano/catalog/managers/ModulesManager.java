/*
 * Shared in-memory registry of catalog and action-description records, reached through a static
 * instance created on first use. Callers add records with addCatalogSource and
 * addActionDescSource, and later find them by id through linear scans that return the first match
 * or null. The enforced flag makes a second construction throw an Error, so replacing the shared
 * instance takes setEnforced(false) together with setInstance.
 */
package com.obrano.catalog.managers;

import android.content.Context;

import com.obrano.catalog.objects.ActionDescInfos;
import com.obrano.catalog.objects.CatalogInfo;
import com.obrano.utils.LogUtils;

import java.util.ArrayList;

public class ModulesManager {
	protected static ModulesManager instance;
	protected static boolean enforced = false;
	ArrayList<CatalogInfo> cataloguesInfo = new ArrayList<CatalogInfo>();
	
	
	public ArrayList<CatalogInfo> getCataloguesInfo() {
		return cataloguesInfo;
	}


	public void setCataloguesInfo(ArrayList<CatalogInfo> cataloguesInfo) {
		this.cataloguesInfo = cataloguesInfo;
	}


	public ArrayList<ActionDescInfos> getActionsDescInfos() {
		return actionsDescInfos;
	}


	public void setActionsDescInfos(ArrayList<ActionDescInfos> actionsDescInfos) {
		this.actionsDescInfos = actionsDescInfos;
	}

	ArrayList<ActionDescInfos> actionsDescInfos = new ArrayList<ActionDescInfos>();
	
	
	/**
	 * Builds the instance only when none exists; after setInstance(null) the next call constructs
	 * again, which throws unless setEnforced(false) ran first.
	 */
	public static ModulesManager getInstance(){
		
		if (instance == null) {
			LogUtils.LOGD(TAG, "instance is null");
			instance = new ModulesManager();
		}
		return instance;
	}
	
	
	public void setInstance(ModulesManager instance) {
		ModulesManager.instance = instance;
	}


	public void setEnforced(boolean enforced) {
		ModulesManager.enforced = enforced;
	}


	private static final String TAG = "ModulesManager";
	
	public ModulesManager(){
		LogUtils.LOGD(TAG, "create new module manager");
		cataloguesInfo = new ArrayList<CatalogInfo>();
		actionsDescInfos = new ArrayList<ActionDescInfos>();
		if (enforced)
		{
			LogUtils.LOGD(TAG, "Error - Incerci sa instantiezi un Singleton");
			throw new Error(" Error - Incerci sa instantiezi un Singleton");
		}else
		{
			enforced = true;
		}
	}
	
	/**
	 * Compares with catalogId.equals, so a null catalogId throws NullPointerException once the
	 * list has an entry; with duplicate ids, the earliest added wins.
	 */
	public CatalogInfo getCatalogInfo(String catalogId)
	{
		
		for (CatalogInfo catalogInfo : cataloguesInfo) {
			if (catalogId.equals(catalogInfo.getCatalogId())) {
				return catalogInfo;
			}
		}
		return null;
	}
	
	public CatalogInfo getCatalogById(String catalogId, Context context)
	{
		CatalogInfo tmpCatalog = new CatalogInfo(context);
		return this.getCatalogInfo(catalogId);
	}
	
	public void addCatalogSource(CatalogInfo catalog)
	{		
		cataloguesInfo.add(catalog);
	}
	
	
	/**
	 * Matches on the public actionDescId field, with the same first-match and null-on-miss rules
	 * as getCatalogInfo.
	 */
	public ActionDescInfos getActionDescInfos(String actionDescId)
	{
		for (ActionDescInfos actionDescInfo : actionsDescInfos) {
			if (actionDescId.equals(actionDescInfo.actionDescId)) {
				return actionDescInfo;
			}
		}
		return null;
	}

	public ActionDescInfos getActionDescById(String actionDescId)
	{
		ActionDescInfos tmpActionDesc = new ActionDescInfos();
		return this.getActionDescInfos(actionDescId);
	}

	public void addActionDescSource(ActionDescInfos actionDesc)
	{	
		actionsDescInfos.add(actionDesc);
	}
}
