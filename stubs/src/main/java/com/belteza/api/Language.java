// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

public class Language {

	/** The key's text in the language file (a resource bundle of that base name), default locale. */
	public static String getTranslatedText(String file, String key) {
		return getTranslatedText(file, key, Locale.getDefault());
	}

	public static String getTranslatedText(String file, String key, Locale locale) {
		return ResourceBundle.getBundle(file, locale).getString(key);
	}
}
