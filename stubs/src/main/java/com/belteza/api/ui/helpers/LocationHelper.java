// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.ui.helpers;

import gov.nasa.worldwind.geom.Vec4;

public class LocationHelper {

	/** The host's 3D cursor: this stand-in keeps it at the origin. */
	public static Vec4 getCursorPositionAsVector() {
		return Vec4.ZERO;
	}
}
