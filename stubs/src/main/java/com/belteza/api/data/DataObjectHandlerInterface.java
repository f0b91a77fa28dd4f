// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

/** The service type under which the host finds the tools. */
public interface DataObjectHandlerInterface {

	DataObject createObjectDBNode(DBNode node);

	void unload(DataObject object);

	boolean supports(DataObject object);

	boolean isWorldWindOnly();
}
