// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api.data;

import com.belteza.api.Language;

import java.util.ListResourceBundle;

/** The labels of the base properties of a DataObject. */
public class DataObjectRB extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] { { "name", Language.getTranslatedText("Api", "name") } };
	}
}
