// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/** A tool that makes, loads and unloads objects of one kind. */
public abstract class DataObjectHandler extends ServiceTracker implements DataObjectHandlerInterface {

	protected String name, englishName, groupName;
	protected ImageIcon groupIcon, icon;
	protected final Map<DataObject, ServiceRegistration> objects = new HashMap<DataObject, ServiceRegistration>();

	public DataObjectHandler(BundleContext context) {
		super(context, DataObject.class.getName(), null);
	}

	/** Makes a new object at the position (the host's create action). */
	protected abstract void loadData(File[] files, Vec4 position);

	/** Unregisters the object's service, forgets it and closes it. */
	@Override
	public void unload(DataObject object) {
		objects.remove(object).unregister();
		object.close();
	}
}
