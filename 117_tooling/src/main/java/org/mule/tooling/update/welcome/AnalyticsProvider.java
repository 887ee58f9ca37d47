/*
 * Reads and writes the analytics opt-in flag in the analytics plugin's preference store, and holds
 * a separate static updated flag that callers set and query.
 */
package org.mule.tooling.update.welcome;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.analytics.AnalyticsPlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;

public class AnalyticsProvider {

	private static final IPreferenceStore prefStore;
	private static boolean staticsUpdated;
	
	static {
		prefStore = AnalyticsPlugin.getDefault().getPreferenceStore();
		staticsUpdated = false;
	}
	
	/**
	 * Tracks the choice as an analytics event first, then saves it under the enable key that
	 * isAnalyticsAccepted reads.
	 */
	public static void acceptAnalyticsPreference(Boolean accept) {
		AnalyticsRecordsFactory.single(Events.ANALYTICS_ACCEPTED).addMetadata("acceptAnalytics",
				String.valueOf(accept)).track();

		prefStore.setValue("org.mule.tooling.errorsense.analytics.enable", accept.booleanValue());
	}
	
	public static boolean isAnalyticsAccepted() {
		return prefStore.getBoolean("org.mule.tooling.errorsense.analytics.enable");
	}
	
	public static boolean isUpdated() {
		return staticsUpdated;
	}
	
	/**
	 * Only stores the flag in memory, so it resets when the class is loaded again.
	 */
	public static void setUpdated(Boolean accepted) {
		staticsUpdated = accepted;
	}
}
