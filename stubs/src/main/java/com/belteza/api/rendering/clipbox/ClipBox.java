// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.rendering.clipbox;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

/** A box the host clips the scene to: 8 corner points around its position, turned by its rotation. */
public class ClipBox {

	private Vec4[] points = new Vec4[8];
	private final Vec4[] worldPoints = new Vec4[8];
	private Vec4 position;
	private Quaternion rotation;
	private boolean enabled = true;

	/** Starts as a cube of the given size. */
	public ClipBox(double size, Vec4 position, Quaternion rotation) {
		for (int i = 0; i < 8; i++) {
			points[i] = new Vec4((i & 1) == 0 ? -size / 2 : size / 2, (i & 2) == 0 ? -size / 2 : size / 2,
					(i & 4) == 0 ? -size / 2 : size / 2);
		}
		this.position = position;
		this.rotation = rotation;
		updatePosition();
	}

	/** Recomputes the box's corners in the world. */
	public void updatePosition() {
		for (int i = 0; i < 8; i++) {
			worldPoints[i] = points[i].transformBy3(rotation).add3(position);
		}
	}

	public Vec4[] getPoints() {
		return points;
	}

	public void setPoints(Vec4[] points) {
		this.points = points;
	}

	public Vec4 getPosition() {
		return position;
	}

	public void setPosition(Vec4 position) {
		this.position = position;
	}

	public Quaternion getRotation() {
		return rotation;
	}

	public void setRotation(Quaternion rotation) {
		this.rotation = rotation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
