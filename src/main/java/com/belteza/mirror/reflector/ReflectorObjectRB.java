/*
 * Supplies localized labels for the reflector's properties. On the first call it copies the parent
 * DataObjectRB key/value table and appends seven rows whose keys match the property names
 * registered in ReflectorBeanInfo. The result is cached in a static field and shared by every
 * instance.
 */
package com.belteza.mirror.reflector;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;
import com.belteza.mirror.Activator;

public class ReflectorObjectRB extends DataObjectRB {
	/**
	 * Built once on the first getContents call.
	 */
	private static Object[][] results = null;

	@Override
	protected Object[][] getContents() {
		if (results == null) {
			Object[][] dataArray = super.getContents();
			// For example, a parent table of 10 rows gives 17 rows, with the new entries at
			// indices 10 to 16.
			results = new Object[dataArray.length + 7][2];

			for (int i = 0; i < dataArray.length; i++)
				for (int t = 0; t < dataArray[i].length; t++)
					results[i][t] = dataArray[i][t];

			results[dataArray.length][0] = "width";
			results[dataArray.length][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "width");

			results[dataArray.length + 1][0] = "height";
			results[dataArray.length + 1][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "height");
			
			results[dataArray.length + 2][0] = "curve";
			results[dataArray.length + 2][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "curve");
			
			results[dataArray.length + 3][0] = "colour";
			results[dataArray.length + 3][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "colour");
			
			results[dataArray.length + 4][0] = "distance";
			results[dataArray.length + 4][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "distance");
			
			results[dataArray.length + 5][0] = "clip";
			results[dataArray.length + 5][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "clip");
			
			results[dataArray.length + 6][0] = "projector";
			results[dataArray.length + 6][1] = Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "projector");
		}
		return results;
	}
}
