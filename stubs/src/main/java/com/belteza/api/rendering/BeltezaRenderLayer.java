// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/** A layer the host's renderer draws, in the order given; the flags are not read by this stand-in. */
public abstract class BeltezaRenderLayer {

	final int order;

	public BeltezaRenderLayer(int order, boolean flag1, boolean flag2) {
		this.order = order;
	}

	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
