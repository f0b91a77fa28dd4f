/*
 * Drives the projector tool as a user would, through Host: the create action with its name dialog
 * answered, then the property sheet. It checks the new projector's name, position and enabled
 * state. It also checks that Cancel creates nothing, that an empty answer gives the name
 * Projector, and that editing the name property renames the object.
 */
package com.belteza.mirror.projector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.mirror.Host;

import gov.nasa.worldwind.geom.Vec4;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProjectorToolTest {

	private static ProjectorTool tool;

	@BeforeAll
	static void start() throws Exception {
		// Host.start sets the professional flag, without which no tool is registered.
		Host.start();
		tool = Host.tool(ProjectorTool.class);
	}

	@Test
	void createsAProjectorNamedInTheDialog() throws Exception {
		ProjectorObject projector = Host.create(tool, ProjectorObject.class, "Beamer", new Vec4(1, 2, 3));
		assertEquals("Beamer", projector.getName());
		assertEquals(new Vec4(1, 2, 3), projector.getLocationAsVec4());
		assertTrue(projector.isEnabled());

		// A null answer presses Cancel, so no new service appears and Host.create returns null.
		assertNull(Host.create(tool, ProjectorObject.class, null, Vec4.ZERO));
		assertEquals("Projector", Host.create(tool, ProjectorObject.class, "", Vec4.ZERO).getName());
	}

	@Test
	void propertySheetRenamesTheProjector() throws Exception {
		ProjectorObject projector = Host.create(tool, ProjectorObject.class, "Old", Vec4.ZERO);
		Host.property(projector, "name").setValue("New");
		assertEquals("New", projector.getName());
	}
}
