/*
 * Collects results for reporting in one static sorted set shared by every instance.
 */
package org.mule.alsp.testapi.performance.report;

import java.util.Set;
import java.util.TreeSet;

public class PerformanceResultsRepository {
	/**
	 * Ordered by paramName_method_type. A result that compares equal to one already held is
	 * dropped, and the first one is kept.
	 */
	private static final Set<PerformanceCriteriaResult> results = new TreeSet<>((o1, o2) -> {
		final String s1 = String.format("%s_%s_%s", o1.getParamName(), o1.getMethod(), o1.getType().name());
		final String s2 = String.format("%s_%s_%s", o2.getParamName(), o2.getMethod(), o2.getType().name());
		return s1.compareTo(s2);

	});

	public void sendTelemetry(PerformanceCriteriaResult result) {
		results.add(result);
	}

	public Set<PerformanceCriteriaResult> getResults() {
		return results;
	}
}
