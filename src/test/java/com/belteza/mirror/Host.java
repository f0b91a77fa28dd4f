package com.belteza.mirror;

import com.belteza.api.Launcher;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;
import com.l2fprod.common.propertysheet.Property;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** Test helper: does the host's part around the plug-in. */
public class Host {

	/**
	 * Set by start() or by a test before any other helper here runs, since services() reads it.
	 */
	public static BundleContext context;

	/** Starts the framework and, with the professional edition set by this call, the plug-in. */
	public static void start() throws Exception {
		context = Launcher.startFramework().getBundleContext();
		// Set before the activator starts, because the tools are registered only in the
		// professional edition.
		SystemSettings.setProfessional(true);
		new Activator().start(context);
	}

	/** The registered services of the given service type that are instances of type. */
	public static <T> List<T> services(Class<?> serviceType, Class<T> type) throws Exception {
		List<T> result = new ArrayList<T>();
		// OSGi gives null, not an empty array, when nothing is registered, hence the null check in
		// the loop.
		ServiceReference<?>[] references = context.getServiceReferences(serviceType.getName(), null);
		for (int i = 0; references != null && i < references.length; i++) {
			Object service = context.getService(references[i]);
			// Services of the service type may be of other classes, so only instances of type are
			// kept.
			if (type.isInstance(service)) {
				result.add(type.cast(service));
			}
		}
		return result;
	}

	public static <T extends DataObjectHandler> T tool(Class<T> type) throws Exception {
		// The first matching tool; with none registered, get(0) throws.
		return services(DataObjectHandlerInterface.class, type).get(0);
	}

	/**
	 * Runs the tool's create action as the host does, answering its name dialog as a user: types the answer and
	 * presses OK, or presses Cancel when the answer is null. Returns the new object, or null.
	 */
	public static <T extends DataObject> T create(DataObjectHandler tool, Class<T> type, String answer,
			Vec4 position) throws Exception {
		// The new object is found as the difference between the registered objects before and
		// after the action.
		List<T> before = services(DataObject.class, type);
		// The answer comes from a second thread, started first, because this thread stays inside
		// loadData while the dialog shows.
		Thread user = new Thread(() -> answerDialog(answer));
		user.start();
		// loadData is protected, so it is reached by reflection; the abstract declaration still
		// dispatches to the tool's own override.
		Method loadData = DataObjectHandler.class.getDeclaredMethod("loadData", File[].class, Vec4.class);
		loadData.setAccessible(true);
		// Two arguments: files is null and position is the Vec4.
		loadData.invoke(tool, null, position);
		user.join();
		List<T> after = services(DataObject.class, type);
		// removeAll matches by equals; when more than one object is new, the first is returned.
		after.removeAll(before);
		return after.isEmpty() ? null : after.get(0);
	}

	private static void answerDialog(String answer) {
		try {
			// Polls every 50 ms until a dialog shows, then answers only the first one found.
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						// The components are changed on the Swing event thread, and this thread
						// waits until that is done.
						SwingUtilities.invokeAndWait(() -> {
							List<JButton> buttons = new ArrayList<JButton>();
							JTextField field = find((Container) window, buttons);
							// With a null answer the field is left as it is and Cancel is pressed.
							if (answer != null) {
								field.setText(answer);
							}
							// the input dialog's buttons: OK, then Cancel
							buttons.get(answer != null ? 0 : 1).doClick();
						});
						return;
					}
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Collects the buttons in depth-first order and returns the last text field found, or null.
	 */
	private static JTextField find(Container container, List<JButton> buttons) {
		JTextField field = null;
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) {
				buttons.add((JButton) component);
			} else if (component instanceof JTextField) {
				field = (JTextField) component;
			} else if (component instanceof Container) {
				JTextField inner = find((Container) component, buttons);
				// Keeps a field found earlier when this subtree has none.
				field = inner != null ? inner : field;
			}
		}
		return field;
	}

	/** The named property of the object's property sheet, where a user edits it. */
	public static Property property(DataObject object, String name) {
		for (Property property : object.getPropertySheet().getProperties()) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		// Null when the sheet has no property of that name.
		return null;
	}

	/** Draws one frame of the host's layers in an offscreen GL2 context, inside a matrix the host pushed. */
	public static int renderFrame() {
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		GLAutoDrawable drawable = GLDrawableFactory.getFactory(profile)
				.createOffscreenAutoDrawable(null, new GLCapabilities(profile), null, 64, 64);
		// The context exists only after the first display, so invoke runs after it.
		drawable.display(); // makes its context
		int[] error = new int[1];
		drawable.invoke(true, d -> {
			GL2 gl = d.getGL().getGL2();
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			RenderSettings.renderLayers(gl, Vec4.ZERO, false);
			gl.glPopMatrix();
			// Read after the pop, so a layer that leaves the matrix stack unbalanced shows up as
			// an error here.
			error[0] = gl.glGetError();
			return true;
		});
		// Destroyed before returning, so no drawable outlives the call.
		drawable.destroy();
		return error[0];
	}
}
