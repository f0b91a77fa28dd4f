// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.jogamp.opengl.GL2;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/** An object of the 3D scene, with its property sheet. */
public abstract class DataObject {

	/** The host's selection. */
	public static List<DataObject> selectedObjects = new ArrayList<DataObject>();
	private static int lastUUID = 0;

	protected String name;
	protected final PropertySheetPanel sheet = new PropertySheetPanel();
	private int uuid = ++lastUUID;
	private boolean enabled;
	private Vec4 location = Vec4.ZERO;
	private Quaternion rotation = Quaternion.IDENTITY;

	/** The flags tell the host's editor what it may do with the object; this stand-in does not read them. */
	public DataObject(BundleContext context, ImageIcon icon, boolean flag1, boolean flag2, boolean flag3,
			boolean flag4) {
	}

	public abstract void render(GL2 gl, Vec4 eyePosition, boolean picking);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUUID() {
		return uuid;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Vec4 getLocationAsVec4() {
		return location;
	}

	public void setLocationAsVec4(Vec4 location) {
		this.location = location;
	}

	public Quaternion getRotationQuaternion() {
		return rotation;
	}

	/** The sheet the host shows for the object. */
	public PropertySheetPanel getPropertySheet() {
		return sheet;
	}

	/** Adds the base properties to the object's bean info. */
	public void populateBeanInfo(BaseBeanInfo beanInfo) {
		beanInfo.addProperty("name");
	}

	/** True for the first selected object only: its changes are handed on to the other selected objects. */
	public boolean getNotifySelectedPeers() {
		return !selectedObjects.isEmpty() && selectedObjects.get(0) == this;
	}

	/** The sheet reads the object again. */
	public void updatePropertySheet() {
		sheet.readFromObject(this);
	}

	/** The host's undo history is not part of this stand-in. */
	public void historySnapshot() {
	}

	public void enableHistoryTracking(boolean enabled) {
	}

	/** The host's listeners are not part of this stand-in. */
	public void firePropertyChanged() {
	}

	public void preRender(GL2 gl) {
	}

	public void postRender(GL2 gl) {
	}

	/** The host frees what the object holds; this stand-in holds nothing to free. */
	public void close() {
	}

	public DBNode toDBNode() {
		DBNode node = new DBNode();
		node.setProperty("Name", name);
		node.setProperty("UUID", "" + uuid);
		node.setProperty("Enabled", "" + enabled);
		node.setProperty("Location", location.x + "," + location.y + "," + location.z);
		node.setProperty("Rotation", rotation.x + "," + rotation.y + "," + rotation.z + "," + rotation.w);
		return node;
	}

	public void fromDBNode(DBNode node) {
		name = node.getProperty("Name");
		uuid = Integer.parseInt(node.getProperty("UUID"));
		enabled = Boolean.parseBoolean(node.getProperty("Enabled"));
		String[] l = node.getProperty("Location").split(",");
		location = new Vec4(Double.parseDouble(l[0]), Double.parseDouble(l[1]), Double.parseDouble(l[2]));
		String[] r = node.getProperty("Rotation").split(",");
		rotation = new Quaternion(Double.parseDouble(r[0]), Double.parseDouble(r[1]), Double.parseDouble(r[2]),
				Double.parseDouble(r[3]));
	}
}
