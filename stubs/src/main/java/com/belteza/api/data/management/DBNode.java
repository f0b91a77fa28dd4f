// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.data.management;

import java.util.HashMap;
import java.util.Map;

/** A saved object: its tag and its properties as strings. */
public class DBNode {

	private String tagID;
	private final Map<String, String> properties = new HashMap<String, String>();

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	/** The property's value, or null when the node has none. */
	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
}
