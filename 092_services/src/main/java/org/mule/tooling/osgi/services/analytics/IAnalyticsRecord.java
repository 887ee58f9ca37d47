/*
 * Describes one analytics metric record: its id, string data, type and correlation id.
 */
package org.mule.tooling.osgi.services.analytics;

import java.util.Map;

public interface IAnalyticsRecord {

    public String getMetricId();

    public Map<String, String> getData();

    public RecordType getRecordType();

    public String getCorrelationId();

}
