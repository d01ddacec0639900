/*
 * Extends the library's BuildMode with a DEBUG flag that defaults to false.
 */
package com.sg.r27b.lapeyre;

public class BuildMode extends com.obrano.BuildMode{
    public static boolean DEBUG = false;
}
