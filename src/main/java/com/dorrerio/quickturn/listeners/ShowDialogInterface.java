/*
 * Show and hide hooks that MyResponseHandler calls at the start and end of a request; showDialog
 * receives the text to display.
 */
package com.dorrerio.quickturn.listeners;

public interface ShowDialogInterface {
	public void hideDialog();

	public void showDialog(String showContent);
}
