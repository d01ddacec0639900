/*
 * Holds skin descriptions added through addSkinSource and builds Skin objects from them.
 * getSkinById finds the description by id and creates a Skin with the context of the container
 * registered as "mainframe" in ScopingManager. It then initialises the skin's children. A static
 * flag makes a second construction throw an Error.
 */
package com.obrano.catalog.managers;

import android.view.ViewGroup;

import com.obrano.catalog.objects.Skin;
import com.obrano.catalog.objects.SkinInfo;
import com.obrano.utils.LogUtils;

import java.util.ArrayList;

public class SkinManager {

	private static final String TAG = "SkinManager";
	protected static boolean enforced = false;
	protected static SkinManager instance = new SkinManager();
	ArrayList<SkinInfo> skinsInfo = new ArrayList<SkinInfo>();
	protected ViewGroup library;
	
	
	public ArrayList<SkinInfo> getSkinsInfo() {
		return skinsInfo;
	}

	public void setSkinsInfo(ArrayList<SkinInfo> skinsInfo) {
		this.skinsInfo = skinsInfo;
	}

	public SkinManager(){
		if (enforced)
			throw new Error(" Error - Incerci sa instantiezi un Singleton");
		else
			enforced = true;
	}
	
	/**
	 * The instance is built at class load, so this branch runs only after setInstance(null), and
	 * it then needs setEnforced(false) to avoid the constructor's Error.
	 */
	public static SkinManager getInstance() {
		if (instance == null) {
			LogUtils.LOGD(TAG + "get instance in scoping manager",
					"instance is null");
			instance = new SkinManager();
		}
		return instance;
	}

	public void setEnforced(boolean enforced) {
		SkinManager.enforced = enforced;
	}

	public void setInstance(SkinManager instance) {
		SkinManager.instance = instance;
	}

	public Skin getSkin(final String skinId, final Object extraSkinObject)
	{		
		return null;
	}
	
	public SkinInfo getSkinInfo(String skinId)
	{
		
		for (SkinInfo skinInfo : skinsInfo) {
			if (skinId.equals(skinInfo.getSkinId())) {
				return skinInfo;
			}
		}
		return null;
	}
	
	/**
	 * "mainframe" must be registered beforehand; if it is not, getContext is called on null and
	 * throws NullPointerException. An unknown skinId gives the skin a null skinInfo.
	 */
	public Skin getSkinById(final String skinId)
	{
		Skin tmpSkin = new Skin(ScopingManager.getInstance().getObjectById("mainframe").getContext());
		tmpSkin.skinInfo = this.getSkinInfo(skinId);
		tmpSkin.initChildren();
		return tmpSkin;
	}

	public void addSkinSource(SkinInfo skin)
	{		
		skinsInfo.add(skin);
	}
}
