/*
 * Contract with one method, dispose, that implementers provide to tear down their state.
 */
package com.obrano.utils;

public interface IDisposable {

	public void dispose();

}
