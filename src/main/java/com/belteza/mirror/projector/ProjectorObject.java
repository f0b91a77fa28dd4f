/*
 * Represents a projector in the scene. It draws itself as an orange sphere with axes, and for each
 * enabled reflector assigned to it, it draws the rays to the reflector's corners, their reflected
 * continuations and translucent quads between them. The first instance constructed creates one
 * static ServiceTracker. That tracker puts every ReflectorObject registered as a DataObject
 * service into a static list that all projectors share and read in render. When a reflector has
 * clipping on, renderReflector also builds an oriented box from the corners and their reflected
 * endpoints and stores it in the reflector's clip box.
 */
package com.belteza.mirror.projector;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.gl.GLUtil;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.mirror.reflector.ReflectorObject;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * A Projector.
 * 
 */
public class ProjectorObject extends DataObject {

	/** The size. */
	private static final double size = 0.1;
	/**
	 * Shared by all projectors; created on the first render call and reused after that.
	 */
	private static GLUquadric quadric;

	/** The glu helper */
	private static final GLU glu = new GLU();

	/**
	 * Filled and emptied by the tracker callbacks, and read by every projector's render, which
	 * keeps only the reflectors whose projector has this projector's UUID.
	 */
	private static final ArrayList<ReflectorObject> reflectorList = new ArrayList<ReflectorObject>();
	/**
	 * Created and opened once, by the first constructor call, using that instance's bundle
	 * context; later instances reuse it.
	 */
	private static ServiceTracker dataObjectTracker = null;

	/**
	 * Instantiates a new projector object.
	 * 
	 */
	public ProjectorObject(BundleContext bundleContext, String name,
			Vec4 position) {
		super(bundleContext, new ImageIcon(ProjectorObject.class
				.getClassLoader().getResource("icons/projector.png")), //$NON-NLS-1$
				true, true, true, false);
		setLocationAsVec4(position);
		this.name = name;

		// ProjectorBeanInfo is an inner class, so it needs this instance to populate the bean info
		// behind the property sheet.
		new BeanBinder(this, sheet, new ProjectorBeanInfo());

		if (dataObjectTracker == null) {
			// track the reflectors so they can be rendered from their projector
			dataObjectTracker = new ServiceTracker(bundleContext,
					DataObject.class.getName(), null) {
				@Override
				public Object addingService(
						ServiceReference reference) {

					if (context.getService(reference) instanceof DataObject) {
						DataObject dataObject = (DataObject) context
								.getService(reference);
						if (dataObject instanceof ReflectorObject) {
							// add instance to the reflector list
							reflectorList.add((ReflectorObject) dataObject);
						}
						// Returning the service object tells the tracker to keep tracking it, so
						// removedService fires for it later; returning null makes the tracker
						// ignore the reference.
						return dataObject;
					} else {
						// returns null if not an instance of a data object
						context.ungetService(reference);
						return null;
					}

				}

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * org.osgi.util.tracker.ServiceTracker#modifiedService(org.osgi
				 * .framework.ServiceReference, java.lang.Object)
				 */
				@Override
				public void modifiedService(final ServiceReference reference,
						final Object service) {
					// do nothing
				}

				@Override
				public void removedService(
						ServiceReference reference, Object service) {
					if (context.getService(reference) instanceof DataObject) {
						// remove instance from the list
						DataObject dataObject = (DataObject) context
								.getService(reference);
						if (dataObject instanceof ReflectorObject) {
							// remove instance from the reflector list
							reflectorList.remove(dataObject);
						}
					}

					// Releases the service, whether or not it was a reflector.
					context.ungetService(reference);
				}
			};
			dataObjectTracker.open();
		}

	}

	/**
	 * Written by toDBNode and matched, as a substring, by ProjectorTool.createObjectDBNode.
	 */
	public static String getXMLTag() {
		return "Projector"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Rotates the reflected vector according to the curvature of the
	 * reflector.
	 * 
	 * @param vector
	 *            the reflected vector at a corner of the reflector.
	 * @param ro
	 * @param corner
	 *            the corner index.
	 * @return the adjusted vector.
	 */
	public Vec4 adjustReflectionVector(Vec4 vector, ReflectorObject ro,
			int corner) {
		// A curve of 0 means a flat reflector, so the reflected vector is left as it is.
		if (ro.getCurve() == 0) {
			return vector;
		}
		double sideCurve = 1;
		// The sign of the rotation depends on which side of the reflector normal the vector lies
		// (dot4 includes w). For example, curve 10 with a dot of zero or less gives a rotation of
		// -10 degrees.
		if (vector.dot4(ro.getNormal()) > 0) {
			sideCurve = 1;
		} else {
			sideCurve = -1;
		}
		Angle curve = Angle.fromDegrees(ro.getCurve() * sideCurve);
		Vec4 up;
		// Each corner rotates about its own diagonal axis in the x-z plane; any index other than
		// 0, 1 or 2 uses corner 3's axis.
		switch (corner) {
		case 0:
			up = new Vec4(0.5, 0, 0.5);
			break;
		case 1:
			up = new Vec4(0.5, 0, -0.5);
			break;
		case 2:
			up = new Vec4(-0.5, 0, -0.5);
			break;
		default:
			up = new Vec4(-0.5, 0, 0.5);
			break;
		}
		return vector.transformBy3(Quaternion.fromAxisAngle(curve, up));
	}

	/**
	 * Renders a reflector.
	 * @param gl
	 * @param ro
	 */
	private void renderReflector(final GL2 gl, final ReflectorObject ro) {
		Color c = ro.getColour();
		gl.glLineWidth(RenderSettings.getLineWidth(2));
		// Filled only when the reflector clips.
		Vec4[] clipPoints = new Vec4[8];
		// Each pass handles the edge from corner index to the next corner; corner 3 wraps to
		// corner 0.
		for (int index = 0; index < 4; index++) {
			double length = ro.getDistance();
			Vec4 cornerPoint1 = ro.getCornerVector(index).subtract3(
					getLocationAsVec4());
			Vec4 cornerPoint2 = ro.getCornerVector(0).subtract3(
					getLocationAsVec4());
			// determine the 2nd corner of the polygon
			if (index + 1 < 4) {
				cornerPoint2 = ro.getCornerVector(index + 1).subtract3(
						getLocationAsVec4());
			}
			// Stretches the ray length by 1/cos of half the angle between the two corner rays. For
			// example, rays 60 degrees apart with distance 10 give 10/cos(30°), about 11.55.
			double cos = Math.cos(cornerPoint1
					.angleBetween3(cornerPoint2).radians / 2);
			length = length / cos;
			// draw original polygon
			gl.glColor4ub((byte) c.getRed(), (byte) c.getGreen(),
					(byte) c.getBlue(), (byte) 0xff);
			// GL_LINES pairs vertices: projector (origin) to reflector centre, then corner to
			// reflected end. Coordinates are relative to the projector because render has already
			// translated there.
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3d(0, 0, 0);
			gl.glVertex3d(ro.getLocationAsVec4().x - getLocationAsVec4().x,
					ro.getLocationAsVec4().y - getLocationAsVec4().y,
					ro.getLocationAsVec4().z - getLocationAsVec4().z);
			gl.glVertex3d(cornerPoint1.x, cornerPoint1.y, cornerPoint1.z);
			// The reflection at the corner is bent by the curvature, scaled to the stretched
			// length and then offset from the corner.
			Vec4 r1 = ro.getReflectionVector(cornerPoint1);
			r1 = adjustReflectionVector(r1, ro, index);
			r1 = r1.normalize3().multiply3(length);
			r1 = cornerPoint1.add3(r1);
			gl.glVertex3d(r1.x, r1.y, r1.z);
			gl.glEnd();
			Vec4 r2 = ro.getReflectionVector(cornerPoint2);
			// For the last edge the second corner is corner 0, so its curvature axis must be
			// corner 0's too.
			if (index + 1 < 4) {
				r2 = adjustReflectionVector(r2, ro, index + 1);
			} else {
				r2 = adjustReflectionVector(r2, ro, 0);
			}
			r2 = r2.normalize3().multiply3(length);
			r2 = cornerPoint2.add3(r2);
			// The beam face is drawn half transparent, or almost invisible when the reflector
			// clips.
			gl.glColor4ub((byte) c.getRed(), (byte) c.getGreen(),
					(byte) c.getBlue(), (byte) 127);
			if (ro.getClip()) {
				gl.glColor4ub((byte) c.getRed(), (byte) c.getGreen(),
						(byte) c.getBlue(), (byte) 15);
			}
			// The quad spans corner1, its reflected end, the second reflected end and corner2.
			gl.glBegin(GL2.GL_QUADS);
			gl.glVertex3d(cornerPoint1.x, cornerPoint1.y, cornerPoint1.z);
			gl.glVertex3d(r1.x, r1.y, r1.z);
			gl.glVertex3d(r2.x, r2.y, r2.z);
			gl.glVertex3d(cornerPoint2.x, cornerPoint2.y, cornerPoint2.z);
			gl.glEnd();
		}
		// Unlike the drawing above, this uses absolute corner positions and the unstretched
		// reflector distance.
		if (ro.getClip()) {
			Vec4 v1 = ro.getCornerVector(0);
			Vec4 v2 = ro.getCornerVector(1);
			Vec4 v3 = ro.getCornerVector(2);
			Vec4 v4 = ro.getCornerVector(3);
			Vec4 v5 = v1.add3(adjustReflectionVector(
					ro.getReflectionVector(v1.subtract3(getLocationAsVec4())),
					ro, 0).normalize3().multiply3(ro.getDistance()));
			Vec4 v6 = v2.add3(adjustReflectionVector(
					ro.getReflectionVector(v2.subtract3(getLocationAsVec4())),
					ro, 1).normalize3().multiply3(ro.getDistance()));
			Vec4 v7 = v3.add3(adjustReflectionVector(
					ro.getReflectionVector(v3.subtract3(getLocationAsVec4())),
					ro, 2).normalize3().multiply3(ro.getDistance()));
			Vec4 v8 = v4.add3(adjustReflectionVector(
					ro.getReflectionVector(v4.subtract3(getLocationAsVec4())),
					ro, 3).normalize3().multiply3(ro.getDistance()));
			// determine the rotation to transform clipping box to the clip planes
			Vec4[] axes = new Vec4[3];
			// Two edge directions at v8 plus the reflected projector-to-centre direction define
			// the box orientation.
			axes[0] = v8.subtract3(v7).normalize3();
			axes[1] = v8.subtract3(v6).normalize3();
			axes[2] = ro.getReflectionVector(
					ro.getLocationAsVec4().subtract3(getLocationAsVec4()))
					.normalize3();
			// determine the center position of the clipping box
			Vec4 position = Vec4.ZERO;
			position = position.add3(v1);
			position = position.add3(v2);
			position = position.add3(v3);
			position = position.add3(v4);
			position = position.add3(v5);
			position = position.add3(v6);
			position = position.add3(v7);
			position = position.add3(v8);
			position = position.divide3(8);
			Matrix rotationMatrix = Matrix.fromAxes(axes);
			Quaternion q = Quaternion.fromMatrix(rotationMatrix);
			// rotate clip box
			clipPoints[0] = v1;
			clipPoints[1] = v2;
			clipPoints[2] = v3;
			clipPoints[3] = v4;
			clipPoints[4] = v5;
			clipPoints[5] = v6;
			clipPoints[6] = v7;
			clipPoints[7] = v8;
			// Moves the points into the box's local frame (translated by the centre, then rotated
			// by q's inverse), so the clip box holds local points together with its rotation and
			// position.
			for (int index = 0; index < 8; index++) {
				clipPoints[index] = clipPoints[index].subtract3(position);
				clipPoints[index] = clipPoints[index].transformBy3(q
						.getInverse());
			}
			ro.getClipBox().setPoints(clipPoints);
			ro.getClipBox().setRotation(q);
			ro.getClipBox().setPosition(position);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObject#render(com.jogamp.opengl.GL2,
	 * gov.nasa.worldwind.geom.Vec4, boolean)
	 */
	@Override
	public void render(final GL2 gl, final Vec4 eyePosition, final boolean isPicking) {
		preRender(gl);
		// Lazy creation, shared with all other projectors.
		if (quadric == null) {
			quadric = glu.gluNewQuadric();
		}

		try {
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();

			// Eye-relative translation; everything drawn below, including renderReflector, uses
			// projector-relative coordinates.
			Vec4 relativePosition = getLocationAsVec4().subtract3(eyePosition);
			gl.glTranslated(relativePosition.x, relativePosition.y,
					relativePosition.z);
			
			GLUtil.renderAxis(gl, 0.1f, 2.5f, false);

			// display sphere at the center of the projector
			Color c = Color.ORANGE;
			gl.glColor3ub((byte) c.getRed(), (byte) c.getGreen(),
					(byte) c.getBlue());
			glu.gluSphere(quadric, size, 20, 20);

			for (ReflectorObject ro : reflectorList) {
				if (ro.isEnabled() && ro.getProjector() != null
						&& ro.getProjector().getUUID() == getUUID()) {
					// Translucent beams are drawn without lighting and without depth writes; depth
					// writes and lighting are turned back on after each reflector. Blending stays
					// enabled.
					gl.glEnable(GL2.GL_BLEND);
					gl.glDisable(GL2.GL_LIGHTING);
					gl.glDisable(GL2.GL_LIGHT0);
					gl.glDepthMask(false);
					renderReflector(gl, ro);
					gl.glDepthMask(true);
					gl.glEnable(GL2.GL_LIGHTING);
					gl.glEnable(GL2.GL_LIGHT0);
				}
			}

		} finally {
			// Runs even if drawing throws, so the pushed matrix is always popped and line width
			// and colour are reset.
			gl.glPopMatrix();
			gl.glLineWidth(1);
			gl.glColor3f(1, 1, 1);
		}

		postRender(gl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.belteza.api.data.DataObject#toDBNode()
	 */
	@Override
	public DBNode toDBNode() {
		// Replaces the tag set by the superclass with the projector tag.
		DBNode rootNode = super.toDBNode();
		rootNode.setTagID(getXMLTag());
		return rootNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.belteza.api.data.DataObject#fromDBNode(com.belteza.api.data.management
	 * .DBNode)
	 */
	@Override
	public void fromDBNode(DBNode node) {
		super.fromDBNode(node);
	}

	/**
	 * The Class ProjectorBeanInfo.
	 */
	public class ProjectorBeanInfo extends BaseBeanInfo {

		/**
		 * Instantiates a new projector bean info.
		 * 
		 */
		public ProjectorBeanInfo() {
			super(ProjectorObject.class);
			// Fills the bean info from the enclosing projector instance.
			ProjectorObject.this.populateBeanInfo(this);
		}

	}
}
