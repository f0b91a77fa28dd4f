/*
 * Models a flat rectangular reflector placed in the 3D scene: it draws itself as a coloured quad
 * with a normal marker, computes mirror reflections and corner positions, and saves and restores
 * its state to a DBNode. Each instance owns a ClipBox registered globally with RenderSettings; the
 * clip box is active only while both the object and its clip flag are enabled. A single static
 * ServiceTracker, opened by the first instance built, gathers every registered ProjectorObject
 * into a shared list. A reflector links to a projector only by UUID and resolves it against that
 * list on demand. Setters copy their value to other selected reflectors when peer notification is
 * on.
 */
package com.belteza.mirror.reflector;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.clipbox.ClipBox;
import com.belteza.mirror.Activator;
import com.belteza.mirror.projector.ProjectorObject;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class ReflectorObject extends DataObject {
	/**
	 * Width and height are the quad's extents along local X and Z. Distance is kept non-negative
	 * by its setter, and curve is kept within [-90, 90].
	 */
	private double width = .2, height = .2, distance = 10, curve = 0;
	private Color colour = Color.RED;
	/**
	 * Shared by all instances and created lazily on the first render call.
	 */
	private static GLUquadric quadric;
	private static final GLU glu = new GLU();
	/**
	 * Starts disabled, to match clip == false, and is registered with RenderSettings in the
	 * constructor.
	 */
	private ClipBox clipBox = new ClipBox(.5, Vec4.ZERO, Quaternion.IDENTITY);
	private boolean clip = false;
	private ProjectorObject projector;
	/**
	 * The link to a projector: 0 when none is set, resolved through projectorList by getProjector.
	 */
	private int projectorUUID;
	/**
	 * Static, so every reflector and every ProjectorObjectEditor sees the same set of projectors
	 * found by the tracker.
	 */
	private static final ArrayList<ProjectorObject> projectorList = new ArrayList<ProjectorObject>();
	private static ServiceTracker dataObjectTracker;

	public ReflectorObject(BundleContext context, String name, Vec4 position) {
		super(context, new ImageIcon(ReflectorObject.class.getClassLoader().getResource("icons/reflector.png")), true, true, true, true);
		this.setLocationAsVec4(position);
		this.name = name;
		new BeanBinder(this, sheet, new ReflectorBeanInfo());

		RenderSettings.addClipBox(clipBox);
		clipBox.setEnabled(false);

		// Only the first instance opens the tracker; later instances reuse it and the shared
		// projectorList.
		if (dataObjectTracker == null) {
			dataObjectTracker = new ServiceTracker(context, DataObject.class.getName(), null) {
				@Override
				public Object addingService(ServiceReference reference) {
					// A service that is not a DataObject is released, and null is returned so the
					// tracker stops following it.
					if (context.getService(reference) instanceof DataObject) {
						DataObject object = (DataObject) context.getService(reference);
						if (object instanceof ProjectorObject)
							projectorList.add((ProjectorObject) object);
						return object;
					} else
						context.ungetService(reference);
					return null;
				}

				@Override
				public void modifiedService(ServiceReference reference, Object service) {

				}

				@Override
				public void removedService(ServiceReference reference, Object service) {
					// Drops a departing projector from the shared list, so getProjector and new
					// editors no longer see it.
					if (context.getService(reference) instanceof DataObject) {
						DataObject object = (DataObject) context.getService(reference);
						if (object instanceof ProjectorObject) {
							projectorList.remove(object);
							if (object.getUUID() == projectorUUID) {
								projectorUUID = 0;
								projector = null;
							}
						}
					}
					context.ungetService(reference);
				}
			};
			dataObjectTracker.open();
		}
	}

	@Override
	public void close() {
		super.close();
		// Unregisters the clip box added in the constructor, so a closed reflector no longer clips
		// the scene.
		RenderSettings.removeClipBox(clipBox);
	}

	public boolean getClip() {
		return clip;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled reflector always turns its clip box off; re-enabling restores it from the
		// clip flag.
		if (!enabled)
			clipBox.setEnabled(false);
		else
			clipBox.setEnabled(clip);
	}

	public void setClip(boolean clip) {
		this.clip = clip;

		// Applies at once, even while the object is disabled; setEnabled and fromDBNode reconcile
		// this later.
		clipBox.setEnabled(clip);

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setClip(clip);
			}
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		// Stored as a magnitude: -5 becomes 5. Peers receive the raw value and make it positive
		// themselves.
		this.distance = Math.abs(distance);

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setDistance(distance);
			}
	}

	public ClipBox getClipBox() {
		return clipBox;
	}

	public double getCurve() {
		return curve;
	}

	/**
	 * Linear search by UUID. Returns null if no projector is linked or the linked one is no longer
	 * registered.
	 */
	public ProjectorObject getProjector() {
		for(ProjectorObject projectorObject : projectorList) {
			if (projectorObject.getUUID() == this.projectorUUID)
				return projectorObject;
		}
		return null;
	}

	public void setProjector(ProjectorObject projector) {
		// The snapshot is taken before the UUID changes, so history records the previous link. A
		// null projector throws here.
		historySnapshot();
		this.projectorUUID = projector.getUUID();

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setProjector(projector);
			}
		// The sheet is refreshed and a change fired only after peers are updated.
		updatePropertySheet();
		firePropertyChanged();
	}

	public void setCurve(double curve) {
		this.curve = curve;
		// Clamped into [-90, 90]: 120 becomes 90 and -135 becomes -90. Peers get the unclamped
		// value and clamp it themselves.
		if (this.curve > 90)
			this.curve = 90;
		else if (this.curve < -90)
			this.curve = -90;

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setCurve(curve);
			}
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setWidth(width);
			}
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setHeight(height);
			}
	}

	public Color getColour() {
		return colour;
	}

	public void setColour(Color colour) {
		this.colour = colour;

		if (this.getNotifySelectedPeers())
			for (DataObject object : selectedObjects) {
				if (!object.equals(this))
					if (object instanceof ReflectorObject)
						((ReflectorObject) object).setColour(colour);
			}
	}

	public static String getXMLTag() {
		return "Reflector";
	}

	public String toString() {
		return this.getName();
	}

	public Vec4 getNormal() {
		// The quad lies in the local XZ plane, so its normal is local +Y rotated into world
		// orientation.
		return Vec4.UNIT_Y.transformBy3(getRotationQuaternion());
	}

	/**
	 * Mirror formula r = d - 2(d·n)n, with n a unit normal. Example: d = (0,-1,0) and n = (0,1,0)
	 * give d·n = -1, so r = (0,-1,0) - (0,-2,0) = (0,1,0).
	 */
	public Vec4 getReflectionVector(Vec4 inputVector) {
		Vec4 normal = getNormal();
		return inputVector.subtract3(normal.multiply3(2 * inputVector.dot3(normal)));
	}

	/**
	 * Corners follow the same order as the quad drawn in render. With width = height = 0.2, id 1
	 * is (0.1, 0, 0.1) before rotation and translation. Any id other than 0 to 2 gives the (-w/2,
	 * -h/2) corner.
	 */
	public Vec4 getCornerVector(int id) {
		Vec4 result = Vec4.ZERO;
		switch (id) {
		case 0:
			result = result.add3(-width / 2, 0, height / 2);
			break;
		case 1:
			result = result.add3(width / 2, 0, height / 2);
			break;
		case 2:
			result = result.add3(width / 2, 0, -height / 2);
			break;
		default:
			result = result.add3(-width / 2, 0, -height / 2);
			break;
		}
		result = result.transformBy3(getRotationQuaternion());
		result = result.add3(getLocationAsVec4());
		return result;
	}

	@Override
	public void fromDBNode(DBNode node) {
		super.fromDBNode(node);
		// Colour, Width, Height and the clip-box keys are required; a missing one makes the parse
		// throw. Curve, Distance and Projector are optional and otherwise keep their current
		// values.
		this.colour = new Color(Integer.parseInt(node.getProperty("Colour")));
		this.width = Double.parseDouble(node.getProperty("Width"));
		this.height = Double.parseDouble(node.getProperty("Height"));
		if (node.getProperty("Curve") != null && !node.getProperty("Curve").isEmpty())
			this.curve = Double.parseDouble(node.getProperty("Curve"));
		if (node.getProperty("Distance") != null && !node.getProperty("Distance").isEmpty())
			this.distance = Double.parseDouble(node.getProperty("Distance"));
		// A missing Clip key parses as false.
		this.clip = Boolean.parseBoolean(node.getProperty("Clip"));
		// Same rule as setEnabled: the box is active only when clipping is on and the object is
		// enabled.
		clipBox.setEnabled(clip && isEnabled());

		// Reads the eight corner points X0..Z7 written by toDBNode.
		for (int i = 0; i < 8; i++) {
			clipBox.getPoints()[i] = new Vec4(Double.parseDouble(node.getProperty("X" + i)),
					Double.parseDouble(node.getProperty("Y" + i)), Double.parseDouble(node.getProperty("Z" + i)));
		}
		clipBox.setPosition(new Vec4(Double.parseDouble(node.getProperty("CX")),
				Double.parseDouble(node.getProperty("CY")), Double.parseDouble(node.getProperty("CZ"))));
		clipBox.setRotation(new Quaternion(Double.parseDouble(node.getProperty("QX")),
				Double.parseDouble(node.getProperty("QY")), Double.parseDouble(node.getProperty("QZ")),
				Double.parseDouble(node.getProperty("QW"))));
		// Called after the points, position and rotation have all been set.
		clipBox.updatePosition();

		if (node.getProperty("Projector") != null)
			this.projectorUUID = Integer.parseInt(node.getProperty("Projector"));
	}

	@Override
	public DBNode toDBNode() {
		// Writes every key that fromDBNode reads, so a saved node loads back into the same state.
		DBNode node = super.toDBNode();
		node.setTagID(ReflectorObject.getXMLTag());
		// Stored as the packed int from getRGB. new Color(int) in fromDBNode reads it back as an
		// opaque colour.
		node.setProperty("Colour", "" + this.colour.getRGB());
		node.setProperty("Width", "" + this.width);
		node.setProperty("Height", "" + this.height);
		node.setProperty("Curve", "" + this.curve);
		node.setProperty("Clip", "" + this.clip);
		node.setProperty("Distance", "" + this.distance);
		for (int i = 0; i < 8; i++) {
			node.setProperty("X" + i, "" + clipBox.getPoints()[i].x);
			node.setProperty("Y" + i, "" + clipBox.getPoints()[i].y);
			node.setProperty("Z" + i, "" + clipBox.getPoints()[i].z);
		}
		node.setProperty("CX", "" + clipBox.getPosition().x);
		node.setProperty("CY", "" + clipBox.getPosition().y);
		node.setProperty("CZ", "" + clipBox.getPosition().z);
		node.setProperty("QX", "" + clipBox.getRotation().x);
		node.setProperty("QY", "" + clipBox.getRotation().y);
		node.setProperty("QZ", "" + clipBox.getRotation().z);
		node.setProperty("QW", "" + clipBox.getRotation().w);
		// Stored as 0 when no projector has been linked.
		node.setProperty("Projector", "" + this.projectorUUID);
		return node;
	}

	public void render(GL2 gl, Vec4 eyePosition, boolean picking) {
		preRender(gl);
		try {
			// Created here because rendering needs a GL context.
			if (quadric == null)
				quadric = glu.gluNewQuadric();

			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			// Geometry is placed relative to the eye position, not in absolute world coordinates.
			Vec4 offset = this.getLocationAsVec4().subtract3(eyePosition);
			gl.glTranslated(offset.x, offset.y, offset.z);
			Quaternion q = this.getRotationQuaternion();
			// The rotation quaternion is applied as an axis and an angle in degrees.
			gl.glRotated(q.getAngle().degrees, q.getAxis().x, q.getAxis().y, q.getAxis().z);
			gl.glColor3ub((byte) colour.getRed(), (byte) colour.getGreen(), (byte) colour.getBlue());
			gl.glBegin(GL2.GL_QUADS);
			// Every vertex gets the +Y normal, so lighting sees one flat face.
			gl.glNormal3d(0, 1, 0);
			gl.glVertex3d(-this.getWidth() / 2, 0, this.getHeight() / 2);
			gl.glNormal3d(0, 1, 0);
			gl.glVertex3d(this.getWidth() / 2, 0, this.getHeight() / 2);
			gl.glNormal3d(0, 1, 0);
			gl.glVertex3d(this.getWidth() / 2, 0, -this.getHeight() / 2);
			gl.glNormal3d(0, 1, 0);
			gl.glVertex3d(-this.getWidth() / 2, 0, -this.getHeight() / 2);
			gl.glEnd();

			// An orange line of length width/2 along local +Y marks the normal direction, with a
			// sphere of radius width/10 at its tip.
			gl.glColor3ub((byte) Color.ORANGE.getRed(), (byte) Color.ORANGE.getGreen(), (byte) Color.ORANGE.getBlue());
			gl.glLineWidth(2);
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(0, 0, 0);
			gl.glVertex3d(0, this.width / 2, 0);
			gl.glEnd();
			Color c = Color.ORANGE;
			gl.glColor3ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue());
			gl.glTranslated(0, this.width / 2, 0);
			glu.gluSphere(quadric, width / 10, 20, 20);

		} finally {

			// Runs even if drawing throws, so the matrix stack, line width and colour are always
			// restored. postRender is skipped on that path.
			gl.glPopMatrix();
			gl.glLineWidth(1);
			gl.glColor3f(1f, 1f, 1f);
		}
		postRender(gl);
	}

	/**
	 * Non-static so it can call populateBeanInfo on the enclosing instance. Each property name
	 * maps to the matching get/set pair, such as getClip and setClip.
	 */
	public class ReflectorBeanInfo extends BaseBeanInfo {

		public ReflectorBeanInfo() {
			super(ReflectorObject.class);
			ReflectorObject.this.populateBeanInfo(this);

			addProperty("width").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("height").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("curve").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("colour").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("distance").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("clip").setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			ExtendedPropertyDescriptor epd = addProperty("projector");
			epd.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "projector"));
			// Projectors are chosen from a combo box instead of typed in.
			epd.setPropertyEditorClass(ReflectorObject.ProjectorObjectEditor.class);

		}
	}

	public static class ProjectorObjectEditor extends ComboBoxPropertyEditor {
		public ProjectorObjectEditor() {
			super();
			// The choices are a copy of projectorList taken when the editor is built; projectors
			// registered later show up only in a new editor.
			this.setAvailableValues(projectorList.toArray(new ProjectorObject[0]));
		}

		@Override
		public Object getValue() {
			return ((JComboBox) editor).getSelectedItem();
		}
	}
}
