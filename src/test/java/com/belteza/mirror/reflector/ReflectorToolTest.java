/*
 * Exercises the reflector tool together with the projector tool, in a framework started once for
 * the class. It covers creation through the name dialog and edits through the property sheet,
 * including edits handed on to other selected objects. It also covers the reflector's link to a
 * projector and its loss when that projector's service goes, and a rendered frame that places the
 * clip box. Saving to a DBNode, loading back and unloading are checked too.
 */
package com.belteza.mirror.reflector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.mirror.Host;
import com.belteza.mirror.projector.ProjectorObject;
import com.belteza.mirror.projector.ProjectorTool;
import com.jogamp.opengl.GL;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReflectorToolTest {

	private static ProjectorTool projectorTool;
	private static ReflectorTool reflectorTool;

	@BeforeAll
	static void start() throws Exception {
		Host.start();
		projectorTool = Host.tool(ProjectorTool.class);
		reflectorTool = Host.tool(ReflectorTool.class);
	}

	/**
	 * Both helpers create through the tools' dialogs; a reflector's name comes from the caller,
	 * and every projector is named P.
	 */
	private static ReflectorObject reflector(String name) throws Exception {
		return Host.create(reflectorTool, ReflectorObject.class, name, Vec4.ZERO);
	}

	private static ProjectorObject projector(Vec4 position) throws Exception {
		return Host.create(projectorTool, ProjectorObject.class, "P", position);
	}

	@Test
	void createsAReflectorWhoseClipBoxJoinsTheHostSwitchedOff() throws Exception {
		ReflectorObject reflector = Host.create(reflectorTool, ReflectorObject.class, "Mirror", new Vec4(1, 0, 0));
		assertEquals("Mirror", reflector.getName());
		assertEquals(new Vec4(1, 0, 0), reflector.getLocationAsVec4());
		assertTrue(reflector.isEnabled());
		// The new reflector's clip box is in the host's list but starts switched off.
		assertTrue(RenderSettings.getClipBoxes().contains(reflector.getClipBox()));
		assertFalse(reflector.getClipBox().isEnabled());

		assertNull(Host.create(reflectorTool, ReflectorObject.class, null, Vec4.ZERO));
	}

	@Test
	void propertySheetEditsTheReflectorAndTheOtherSelectedOnes() throws Exception {
		ReflectorObject first = reflector("A"), second = reflector("B");
		ProjectorObject projector = projector(Vec4.ZERO);
		// Out-of-range values are limited: a curve of 120 reads back as 90 and a distance of -5 as
		// 5.
		Host.property(first, "curve").setValue(120.0);
		Host.property(first, "distance").setValue(-5.0);
		Host.property(first, "clip").setValue(true);
		assertEquals(90, first.getCurve());
		assertEquals(5, first.getDistance());
		assertTrue(first.getClipBox().isEnabled());
		assertEquals("Curve", Host.property(first, "curve").getDisplayName());
		assertEquals("Advanced", Host.property(first, "curve").getCategory());
		// The projector editor's combo box must offer the projector just made, compared by
		// identity.
		JComboBox<?> editor = (JComboBox<?>) new ReflectorObject.ProjectorObjectEditor().getCustomEditor();
		boolean offered = false;
		for (int i = 0; i < editor.getItemCount(); i++) {
			offered |= editor.getItemAt(i) == projector;
		}
		assertTrue(offered);

		// With first at index 0 of the selection, getNotifySelectedPeers is true for it, so a
		// width set on first must reach second too.
		DataObject.selectedObjects.addAll(Arrays.asList(first, second));
		Host.property(first, "width").setValue(0.5);
		// The selection list is static, so it is emptied before later tests run.
		DataObject.selectedObjects.clear();
		assertEquals(0.5, second.getWidth());
	}

	@Test
	void linkedProjectorIsForgottenWhenItsServiceGoes() throws Exception {
		ReflectorObject reflector = reflector("R");
		ProjectorObject projector = projector(Vec4.ZERO);
		reflector.setProjector(projector);
		assertSame(projector, reflector.getProjector());
		// Unloading unregisters the projector's service, and the reflector must then drop its
		// link.
		projectorTool.unload(projector);
		assertNull(reflector.getProjector());
	}

	@Test
	void projectorRendersTheReflectedBeamAndItsClipBox() throws Exception {
		// The projector sits one unit above the origin, and the reflector at the origin with
		// clipping on.
		ProjectorObject projector = projector(new Vec4(0, 1, 0));
		ReflectorObject reflector = reflector("R");
		reflector.setProjector(projector);
		reflector.setClip(true);
		assertEquals(GL.GL_NO_ERROR, Host.renderFrame());
		Vec4 straight = reflector.getClipBox().getPosition();
		// With no curve, the box's centre lies on the y axis between the reflector and its
		// distance.
		assertTrue(straight.y > 0 && straight.y < reflector.getDistance());
		assertEquals(0, straight.x, 1e-9);
		assertEquals(0, straight.z, 1e-9);
		// Rendering must have set all 8 corners of the clip box.
		assertEquals(8, Arrays.stream(reflector.getClipBox().getPoints()).filter(p -> p != null).count());

		// A curve of 30 has to move the box off that straight line.
		reflector.setCurve(30);
		assertEquals(GL.GL_NO_ERROR, Host.renderFrame());
		assertNotEquals(straight, reflector.getClipBox().getPosition());
	}

	@Test
	void savedObjectsLoadBackLinked() throws Exception {
		ProjectorObject projector = projector(new Vec4(0, 1, 0));
		ReflectorObject reflector = reflector("Saved");
		reflector.setProjector(projector);
		reflector.setColour(Color.BLUE);
		reflector.setWidth(0.4);
		reflector.setHeight(0.3);
		reflector.setCurve(20);
		reflector.setDistance(4);
		reflector.setClip(true);
		// A frame is drawn first, so the saved clip box holds rendered corners, position and
		// rotation to compare with.
		Host.renderFrame();
		DBNode projectorNode = projector.toDBNode(), reflectorNode = reflector.toDBNode();
		// Both originals are unloaded, so the loaded objects are rebuilt from their nodes alone.
		projectorTool.unload(projector);
		reflectorTool.unload(reflector);

		// Each tool answers null for a node of the other kind.
		assertNull(projectorTool.createObjectDBNode(reflectorNode));
		assertNull(reflectorTool.createObjectDBNode(projectorNode));
		ProjectorObject loadedProjector = (ProjectorObject) projectorTool.createObjectDBNode(projectorNode);
		ReflectorObject loaded = (ReflectorObject) reflectorTool.createObjectDBNode(reflectorNode);
		assertEquals("Saved", loaded.getName());
		assertEquals(Color.BLUE, loaded.getColour());
		assertEquals(0.4, loaded.getWidth());
		assertEquals(0.3, loaded.getHeight());
		assertEquals(20, loaded.getCurve());
		assertEquals(4, loaded.getDistance());
		assertTrue(loaded.getClip());
		assertTrue(loaded.getClipBox().isEnabled());
		for (int i = 0; i < 8; i++) {
			assertEquals(0, reflector.getClipBox().getPoints()[i].distanceTo3(loaded.getClipBox().getPoints()[i]));
		}
		assertEquals(reflector.getClipBox().getPosition(), loaded.getClipBox().getPosition());
		assertEquals(reflector.getClipBox().getRotation(), loaded.getClipBox().getRotation());
		// The loaded reflector links to the newly loaded projector, not the one that was unloaded.
		assertSame(loadedProjector, loaded.getProjector());

		// With no saved Curve and Distance, loading falls back to a curve of 0 and a distance of
		// 10.
		reflectorNode.setProperty("Curve", null);
		reflectorNode.setProperty("Distance", null);
		ReflectorObject defaults = (ReflectorObject) reflectorTool.createObjectDBNode(reflectorNode);
		assertEquals(0, defaults.getCurve());
		assertEquals(10, defaults.getDistance());
	}

	@Test
	void toolUnloadsOnlyItsOwnObjects() throws Exception {
		ProjectorObject projector = projector(Vec4.ZERO);
		ReflectorObject reflector = reflector("Gone");
		// The reflector tool ignores a projector, so that projector's service stays registered.
		reflectorTool.unload(projector);
		assertTrue(Host.services(DataObject.class, DataObject.class).contains(projector));
		reflectorTool.unload(reflector);
		assertFalse(Host.services(DataObject.class, DataObject.class).contains(reflector));
		// Unloading a reflector also takes its clip box off the host's list.
		assertFalse(RenderSettings.getClipBoxes().contains(reflector.getClipBox()));
	}
}
