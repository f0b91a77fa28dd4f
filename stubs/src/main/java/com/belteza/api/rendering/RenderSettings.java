// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.rendering;

import com.belteza.api.rendering.clipbox.ClipBox;
import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RenderSettings {

	/** The light's camera: the light shines from its eye. */
	public static class Camera {
		public Vec4 eye = new Vec4(1, 1, 1);
	}

	public static final Camera lightCamera = new Camera();
	private static final List<BeltezaRenderLayer> layers = new ArrayList<BeltezaRenderLayer>();
	private static final List<ClipBox> clipBoxes = new ArrayList<ClipBox>();

	public static float getLineWidth(float width) {
		return width;
	}

	public static void addRenderLayer(BeltezaRenderLayer layer) {
		layers.add(layer);
		layers.sort(Comparator.comparingInt(l -> l.order));
	}

	/** The host's renderer: draws the added layers in their order. */
	public static void renderLayers(GL2 gl, Vec4 eyePoint, boolean picking) {
		for (BeltezaRenderLayer layer : layers) {
			layer.render(gl, eyePoint, picking);
		}
	}

	public static void addClipBox(ClipBox clipBox) {
		clipBoxes.add(clipBox);
	}

	public static void removeClipBox(ClipBox clipBox) {
		clipBoxes.remove(clipBox);
	}

	public static List<ClipBox> getClipBoxes() {
		return clipBoxes;
	}
}
