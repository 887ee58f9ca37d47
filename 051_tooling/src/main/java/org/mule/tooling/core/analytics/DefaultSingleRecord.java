/*
 * Holds one metric id and a string map of metadata for the analytics service, filled through
 * addData and exposed through getData.
 */
package org.mule.tooling.core.analytics;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.osgi.services.analytics.SingleAnalyticsRecord;

/**
 * Default basic implementation for a Single Record (Analytics event or metric)
 */
public class DefaultSingleRecord extends SingleAnalyticsRecord {

	private String id;
	private Map<String, String> metadata;

	public DefaultSingleRecord(String metricId) {
		this.id = metricId;
		this.metadata = new HashMap<>();
	}

	@Override
	public String getMetricId() {
		return id;
	}

	@Override
	public Map<String, String> getData() {
		// Returns the live map, so entries added later are visible to anyone holding it.
		return metadata;
	}

	public void addData(String key, String value) {
		// A blank key or value is ignored, and a repeated key replaces the old value.
		if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
			metadata.put(key, value);
		}
	}

	@Override
	public String toString() {
		return "DefaultSingleRecord [id=" + id + ", metadata=" + metadata + "]";
	}
}
