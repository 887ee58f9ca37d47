/*
 * Maps a location keyword, compared ignoring case, to a location filter. "first" and "last" put
 * their own check in front of the default rules, and any other value, null included, gets the
 * default alone.
 */
package org.mule.tooling.model.module.filter;

public class LocationFilterFactory {
	private static final String LOCATION_FIRST = "first";
	private static final String LOCATION_LAST = "last";

	public static ILocationFilter createFilter(String location) {

		if (LOCATION_FIRST.equalsIgnoreCase(location)) {
			return new AndLocationFilter(new FirstLocationFilter(), DefaultLocationFilter.getInstance());
		}

		if (LOCATION_LAST.equalsIgnoreCase(location)) {
			return new AndLocationFilter(new LastLocationFilter(), DefaultLocationFilter.getInstance());
		}

		return DefaultLocationFilter.getInstance();
	}
}
