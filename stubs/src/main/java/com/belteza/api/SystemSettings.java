// Stand-in for the Belteza host application's API (com.belteza.api): only what the Mirror plug-in calls.
package com.belteza.api;

public class SystemSettings {

	private static boolean professional = false;

	/** The host's professional-edition (purchase) check: this stand-in answers not professional. */
	public static boolean isProfessional() {
		return professional;
	}

	/** Only a test's own call sets it. */
	public static void setProfessional(boolean professional) {
		SystemSettings.professional = professional;
	}
}
