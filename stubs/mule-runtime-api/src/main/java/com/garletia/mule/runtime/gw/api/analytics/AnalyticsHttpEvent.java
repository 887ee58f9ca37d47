// Stand-in for outside code: the gateway runtime API (only the members the parts call).
package com.garletia.mule.runtime.gw.api.analytics;

/**
 * One HTTP request the gateway saw, queued for analytics.
 */
public interface AnalyticsHttpEvent {
}
