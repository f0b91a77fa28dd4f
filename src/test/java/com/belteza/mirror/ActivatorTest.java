/*
 * Checks the plug-in's Activator in an embedded framework. With the professional flag off, start
 * registers no tool. With it on, start registers two tools: each supports exactly one of a
 * projector and a reflector, and the two cover different kinds. Stop then leaves both tools
 * closed.
 */
package com.belteza.mirror;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.Launcher;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.mirror.projector.ProjectorObject;
import com.belteza.mirror.reflector.ReflectorObject;

import gov.nasa.worldwind.geom.Vec4;

import java.util.List;

import org.junit.jupiter.api.Test;

class ActivatorTest {

	@Test
	void registersTheToolsOnlyWhenProfessionalAndClosesThemOnStop() throws Exception {
		Host.context = Launcher.startFramework().getBundleContext();
		Activator activator = new Activator();
		activator.start(Host.context);
		// OSGi's getServiceReferences gives null rather than an empty array when nothing matches,
		// so null means no tool was registered.
		assertNull(Host.context.getServiceReferences(DataObjectHandlerInterface.class.getName(), null));

		SystemSettings.setProfessional(true);
		// The same activator is started a second time, now as the professional edition.
		activator.start(Host.context);
		List<DataObjectHandler> tools = Host.services(DataObjectHandlerInterface.class, DataObjectHandler.class);
		assertEquals(2, tools.size());
		ProjectorObject projector = new ProjectorObject(Host.context, "p", Vec4.ZERO);
		ReflectorObject reflector = new ReflectorObject(Host.context, "r", Vec4.ZERO);
		for (DataObjectHandler tool : tools) {
			// Each tool must support one kind and not the other, never both or neither.
			assertTrue(tool.supports(projector) != tool.supports(reflector));
		}
		assertTrue(tools.get(0).supports(projector) != tools.get(1).supports(projector));

		activator.stop(Host.context);
		for (DataObjectHandler tool : tools) {
			// An OSGi ServiceTracker reports -1 once it is closed, so stop must have closed both
			// trackers.
			assertEquals(-1, tool.getTrackingCount());
		}
	}
}
