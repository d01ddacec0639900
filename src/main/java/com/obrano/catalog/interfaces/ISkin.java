/*
 * Container contract extended with choosing, refreshing and drawing a skin.
 */
package com.obrano.catalog.interfaces;

public interface ISkin extends IBasicContainer {
	public void setSkinId(String skinId, Object extraSkinObject);
	public void refreshSkin();
	public void drawSkin();
}
