/*
 * Resource bundle for the projector whose contents are the parent DataObjectRB contents,
 * unchanged.
 */
package com.belteza.mirror.projector;

import com.belteza.api.data.DataObjectRB;

/**
 * The Class ProjectorObjectRB.
 */
public class ProjectorObjectRB extends DataObjectRB {

	/* (non-Javadoc)
	 * @see com.belteza.api.data.DataObjectRB#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		return super.getContents();
	}

}
