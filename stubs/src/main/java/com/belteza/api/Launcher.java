// Stand-in for the Belteza host application: starts the Mirror plug-in in an OSGi framework, as the host does.
package com.belteza.api;

import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.mirror.Activator;

import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class Launcher {

	/** Starts an embedded Felix framework, its cache under target/. */
	public static Framework startFramework() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Framework framework = new Felix(config);
		framework.start();
		return framework;
	}

	public static void main(String[] args) throws Exception {
		Framework framework = startFramework();
		BundleContext context = framework.getBundleContext();
		Activator activator = new Activator();
		activator.start(context);
		ServiceReference<?>[] tools = context.getServiceReferences(DataObjectHandlerInterface.class.getName(), null);
		System.out.println("Registered tools: " + (tools == null ? 0 : tools.length));
		for (int i = 0; tools != null && i < tools.length; i++) {
			System.out.println("  " + context.getService(tools[i]).getClass().getName());
		}
		activator.stop(context);
		framework.stop();
		framework.waitForStop(0);
	}
}
