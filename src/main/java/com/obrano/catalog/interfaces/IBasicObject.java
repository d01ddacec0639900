/*
 * Contract for objects that expose an integer identifier.
 */
package com.obrano.catalog.interfaces;

public interface IBasicObject {
	public int getId();
}
