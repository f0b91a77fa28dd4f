// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api;

import java.awt.Image;

import javax.swing.ImageIcon;

public class Api {

	/** A copy of the icon scaled to size x size. */
	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}
