// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper {

	private static JFrame mainFrame;

	/** The host's main window, the dialogs' parent. */
	public static JFrame getMainFrame() {
		if (mainFrame == null) {
			mainFrame = new JFrame("Belteza");
		}
		return mainFrame;
	}
}
