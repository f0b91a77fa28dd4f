/*
 * OSGi bundle activator that, in professional mode only, creates and opens a projector tool and a
 * reflector tool on start and closes them on stop.
 */
package com.belteza.mirror;

import com.belteza.api.SystemSettings;
import com.belteza.mirror.projector.ProjectorTool;
import com.belteza.mirror.reflector.ReflectorTool;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The Class Activator.
 * 
 */
public class Activator implements BundleActivator {

	public static final String LANGUAGE_FILE_NAME = "Mirror"; //$NON-NLS-1$

	private ProjectorTool projectorTool;
	private ReflectorTool reflectorTool;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {
		// Outside professional mode neither tool is created, so both fields stay null.
		if (SystemSettings.isProfessional()) {
			projectorTool = new ProjectorTool(bundleContext);
			projectorTool.open();

			reflectorTool = new ReflectorTool(bundleContext);
			reflectorTool.open();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Only projectorTool is checked, because start sets both tools together or neither.
		if (projectorTool != null) {
			projectorTool.close();
			reflectorTool.close();
		}
	}

}
