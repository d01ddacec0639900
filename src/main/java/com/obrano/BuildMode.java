package com.obrano;

/**
 * Build dependent features (e.g. show debugging logs)
 */
public class BuildMode {

	/**
	 * Read globally and not synchronized; stays false until setDEBUG(true) is called.
	 */
	public static boolean DEBUG = false;

    /**
     * Sets whether this is a debug build.
     */
    public static void setDEBUG(boolean d) {		
		DEBUG = d;
	}
	
}
