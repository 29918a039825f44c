/*
 * Callbacks that take a login code string and a binding success flag; MainActivity implements
 * them.
 */
package com.ZallaVio.ISGameSDK;

public interface ISGameListener {
	public abstract void getCodeCallback(String response);
	public abstract void bindingCallback(Boolean response);
}
