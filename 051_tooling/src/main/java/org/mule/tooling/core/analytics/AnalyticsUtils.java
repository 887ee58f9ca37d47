package org.mule.tooling.core.analytics;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.osgi.services.analytics.IAnalyticsRecord;
import org.mule.tooling.osgi.services.analytics.IAnalyticsService;

/**
 * Analytics support
 */
public class AnalyticsUtils {
    /**
     * Convenience form that wraps the id in a single record; like the record form, it does nothing
     * when no analytics service is available.
     */
    public static void track(String id) {
        track(new DefaultSingleRecord(id));
    }

    public static void track(IAnalyticsRecord record) {
        // The analytics service may not be available; records are dropped in that case.
        IAnalyticsService analyticsService = MuleCorePlugin.getAnalyticsService();
        if (analyticsService != null) {
            analyticsService.track(record);
        }
    }
}
