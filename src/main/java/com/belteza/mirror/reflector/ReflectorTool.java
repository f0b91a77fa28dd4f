/*
 * Handles reflector objects: it creates them from a user prompt or from a stored DBNode, registers
 * each as a DataObject service and draws them through its own render layer. The layer enables
 * lighting and colour material, renders every enabled reflector and then resets the GL state. The
 * handler registers itself as a DataObjectHandlerInterface service when it is constructed.
 */
package com.belteza.mirror.reflector;

import com.jogamp.opengl.GL2;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.mirror.Activator;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;

public class ReflectorTool extends DataObjectHandler {
	/**
	 * Added to RenderSettings in the constructor.
	 */
	private final ReflectorLayer layer = new ReflectorLayer();

	public ReflectorTool(BundleContext context) {
		super(context);
		name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reflector");
		englishName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reflector", Locale.ENGLISH);
		groupName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "mirror");
		groupIcon = new ImageIcon(Activator.class.getClassLoader().getResource("icons/reflector.png"));
		icon = new ImageIcon(Activator.class.getClassLoader().getResource("icons/reflector.png"));

		RenderSettings.addRenderLayer(layer);

		context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
	}

	@Override
	protected void loadData(File[] files, Vec4 selectedPosition) {
		String name = (String) JOptionPane.showInputDialog(LayoutHelper.getMainFrame(),
				Language.getTranslatedText("Api", "name") + ":\n",
				Language.getTranslatedText("Api", "create") + " " + this.name, JOptionPane.PLAIN_MESSAGE,
				Api.resizeIcon(icon, 32), null, this.name);

		// cancelled dialog aborts; an empty name falls back to the default name
		if (name == null || name.isEmpty())
			if (name == null)
				return;
			else
				name = this.name;

		// The object is enabled, then registered as a service; the DataObject tracker sees it, but
		// only projectors are added to its list.
		ReflectorObject object = new ReflectorObject(context, name, selectedPosition);
		object.setEnabled(true);
		// objects maps each reflector to its service registration.
		objects.put(object, context.registerService(DataObject.class.getName(), object, null));
		// History tracking is turned on last, after creation and registration.
		object.enableHistoryTracking(true);
	}

	@Override
	public DataObject createObjectDBNode(DBNode node) {
		// Matches any tag that contains "Reflector", not only an exact match. Nodes of other types
		// return null.
		if (node.getTagID().contains(ReflectorObject.getXMLTag())) {
			// The constructor needs a name and position. The handler's name and the cursor
			// position are used here, then fromDBNode applies the stored properties.
			ReflectorObject object = new ReflectorObject(context, name, LocationHelper.getCursorPositionAsVector());
			object.fromDBNode(node);
			objects.put(object, context.registerService(DataObject.class.getName(), object, null));
			object.enableHistoryTracking(true);
			return object;
		}
		return null;
	}

	@Override
	public void unload(DataObject object) {
		// Objects of other types are ignored.
		if (supports(object))
			super.unload(object);
	}

	@Override
	public boolean supports(DataObject object) {
		return object instanceof ReflectorObject;
	}

	@Override
	public boolean isWorldWindOnly() {
		return false;
	}

	private class ReflectorLayer extends BeltezaRenderLayer {

		public ReflectorLayer() {
			super(2, true, false);
		}

		@Override
		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			try {
				// Colour material lets the glColor calls in ReflectorObject.render set the
				// material colour under lighting.
				gl.glEnable(GL2.GL_COLOR_MATERIAL);
				float[] lightDir = new float[4];
				lightDir[0] = (float) RenderSettings.lightCamera.eye.x;
				lightDir[1] = (float) RenderSettings.lightCamera.eye.y;
				lightDir[2] = (float) RenderSettings.lightCamera.eye.z;
				// w = 0 makes LIGHT0 a directional light pointing along the light camera's eye
				// vector.
				lightDir[3] = 0;

				gl.glEnable(GL2.GL_LIGHTING);
				gl.glEnable(GL2.GL_LIGHT0);
				gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightDir, 0);

				// The cast assumes every key is a ReflectorObject, as loadData and
				// createObjectDBNode only insert reflectors.
				for (DataObject object : objects.keySet()) {
					if (object.isEnabled())
						((ReflectorObject) object).render(gl, eyePoint, picking);
				}
			} finally {
				// Runs even if a render throws, so later layers start with lighting and colour
				// material off and the colour reset to white.
				gl.glColor3f(1f, 1f, 1f);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_LIGHT0);
				gl.glDisable(GL2.GL_COLOR_MATERIAL);
			}
		}
	}
}
