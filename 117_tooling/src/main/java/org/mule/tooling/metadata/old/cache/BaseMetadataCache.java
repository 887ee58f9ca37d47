/*
 * Holds a fixed version string that subclasses read through getVersion.
 */
package org.mule.tooling.metadata.old.cache;

public class BaseMetadataCache {

	private String version = "3.5.0.07";

	public String getVersion() {
		return version;
	}

}
