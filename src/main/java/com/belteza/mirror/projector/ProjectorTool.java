/*
 * Handles projector objects. The constructor sets translated names and icons, adds a render layer,
 * and registers this handler as a DataObjectHandlerInterface service. Projectors are created
 * interactively through loadData or from a stored DBNode. Each one is registered as a DataObject
 * service and kept in the inherited objects map together with its registration. The inner
 * ProjectorLayer saves GL state, sets up lighting, depth and blending, and renders every enabled
 * projector in that map.
 */
package com.belteza.mirror.projector;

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
import gov.nasa.worldwind.util.OGLStackHandler;

import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;

/**
 * The {@link ProjectorTool}.
 */
public class ProjectorTool extends DataObjectHandler {

	/** The rendering layer. */
	private final ProjectorLayer layer = new ProjectorLayer();

	/**
	 * Instantiates a new projector tool.
	 * 
	 * @param context
	 *            the bundle context
	 */
	public ProjectorTool(BundleContext context) {
		super(context);

		name = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "projector"); //$NON-NLS-1$
		// The display name follows the current locale, while englishName is always the English
		// text.
		englishName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "projector", Locale.ENGLISH); //$NON-NLS-1$
		groupName = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "mirror"); //$NON-NLS-1$
		groupIcon = new ImageIcon(Activator.class.getClassLoader().getResource("icons/reflector.png")); //$NON-NLS-1$
		icon = new ImageIcon(Activator.class.getClassLoader().getResource("icons/projector.png")); //$NON-NLS-1$

		// add layer that renders the projector object
		RenderSettings.addRenderLayer(layer);

		context.registerService(DataObjectHandlerInterface.class.getName(),
				this, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObjectHandler#loadData(java.io.File[],
	 * gov.nasa.worldwind.geom.Vec4)
	 */
	@Override
	protected void loadData(File[] files, final Vec4 selectedPosition) {
		// The dialog returns null on cancel; otherwise it returns the entered text, prefilled with
		// the handler's name.
		String name = (String) JOptionPane.showInputDialog(
				LayoutHelper.getMainFrame(), Language.getTranslatedText("Api", "name") + ":\n", //$NON-NLS-1$ //$NON-NLS-2$
				Language.getTranslatedText("Api", "create") + " " + this.name, //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.PLAIN_MESSAGE, Api.resizeIcon(icon, 32), null,
				this.name);
		// Cancel creates nothing. An empty entry falls back to the handler's translated name.
		if (name == null || name.isEmpty()) {
			if (name == null) {
				return;
			}
			name = this.name;
		}

		final ProjectorObject object = new ProjectorObject(context, name,
				selectedPosition);
		object.setEnabled(true);

		// The map stores each projector with its service registration; ProjectorLayer iterates its
		// keys to render.
		objects.put(object, context.registerService(DataObject.class.getName(), object,
				null));
		object.enableHistoryTracking(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObjectHandler#createObjectDBNode(com.belteza.
	 * api.data.management.DBNode)
	 */
	@Override
	public DataObject createObjectDBNode(DBNode node) {
		// This is a substring match, so any tag containing the projector tag is accepted. The
		// object starts at the cursor position with the handler's name, then loads the node's
		// stored state. Any other tag returns null.
		if (node.getTagID().contains(ProjectorObject.getXMLTag())) {
			final ProjectorObject object = new ProjectorObject(context, name,
					LocationHelper.getCursorPositionAsVector());
			object.fromDBNode(node);
			objects.put(object, context.registerService(
					DataObject.class.getName(), object, null));
			object.enableHistoryTracking(true);
			return object;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObjectHandler#unload(com.belteza.api.data.DataObject
	 * )
	 */
	@Override
	public void unload(DataObject object) {
		// Objects of other types are left alone.
		if (supports(object)) {
			super.unload(object);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObjectHandler#supports(com.belteza.api.data.DataObject
	 * )
	 */
	@Override
	public boolean supports(final DataObject object) {
		return object instanceof ProjectorObject;
	}

	@Override
	public boolean isWorldWindOnly() {
		return false;
	}

	/**
	 * The Class ProjectorLayer.
	 */
	private class ProjectorLayer extends BeltezaRenderLayer {

		/**
		 * Constructor
		 */
		public ProjectorLayer() {
			super(3, true, false);
		}

		/* (non-Javadoc)
		 * @see com.belteza.api.rendering.BeltezaRenderLayer#render(com.jogamp.opengl.GL2, gov.nasa.worldwind.geom.Vec4, boolean)
		 */
		@Override
		public void render(final GL2 gl, final Vec4 eyePoint, boolean picking) {
			// saves the current state of OpenGL so it can be restored after rendering
			final OGLStackHandler ogsh = new OGLStackHandler();
			// Saves the current, line, depth, enable and colour-buffer attributes; pop in the
			// finally block restores them.
			ogsh.pushAttrib(gl, GL2.GL_CURRENT_BIT | GL2.GL_LINE_BIT
					| GL2.GL_DEPTH_BUFFER_BIT | GL2.GL_ENABLE_BIT
					| GL2.GL_COLOR_BUFFER_BIT);
			try {

				gl.glEnable(GL2.GL_COLOR_MATERIAL);
				// A w of 0 makes LIGHT0 a directional light along the light camera's eye vector.
				float[] lightPosition = new float[] {
						(float) RenderSettings.lightCamera.eye.x,
						(float) RenderSettings.lightCamera.eye.y,
						(float) RenderSettings.lightCamera.eye.z, 0f };
				gl.glEnable(GL2.GL_LIGHTING);
				gl.glEnable(GL2.GL_LIGHT0);
				gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightPosition, 0);

				gl.glEnable(GL2.GL_DEPTH_TEST);
				gl.glDepthFunc(GL2.GL_LEQUAL);

				// setup alpha
				gl.glBlendEquationSeparate(GL2.GL_FUNC_ADD, GL2.GL_FUNC_ADD);
				// RGB uses standard source-alpha blending, while the alpha channel keeps the
				// source alpha.
				gl.glBlendFuncSeparate(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA, GL2.GL_ONE, GL2.GL_ZERO);

				for (DataObject object : objects.keySet()) {
					if (object.isEnabled()) {
						((ProjectorObject) object).render(gl, eyePoint, picking);
					}
				}
				
			} finally {
				// After restoring the saved attributes, the colour, depth mask, blending, lighting
				// and colour material are also reset explicitly.
				ogsh.pop(gl);
				gl.glColor3f(1, 1, 1);
				gl.glDepthMask(true);
				gl.glDisable(GL2.GL_BLEND);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_LIGHT0);
				gl.glDisable(GL2.GL_COLOR_MATERIAL);
			}
		}

	}
}
