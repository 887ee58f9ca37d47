/*
 * Pairs an OSGi VersionRange with a flag telling whether the range applies to the enterprise
 * edition; both values are fixed at construction.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.eclipse.osgi.service.resolver.VersionRange;

public class MuleVersionRange {
	private final boolean enterprise;
	private final VersionRange versionRange;

	public MuleVersionRange(VersionRange versionRange,boolean ee) {
		this.versionRange = versionRange;
		this.enterprise = ee;
	}

	public VersionRange getVersionRange() {
		return versionRange;
	}

	public boolean isEE() {
		return enterprise;
	}
}
