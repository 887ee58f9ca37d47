/*
 * Base for extension-point contributions that each supply an InstallationContribution. Each one
 * carries the injected OSGi bundle that contributes it and an optional target-runtime matcher read
 * from an extension attribute.
 */
package org.mule.tooling.core.runtime.internal;

import jakarta.inject.Inject;

import org.mule.tooling.core.runtime.server.InstallationContribution;
import org.mule.tooling.core.runtime.server.ServerMatcher;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.osgi.framework.Bundle;

/**
 * Base class for installation contribution extensions
 *
 */
public abstract class BaseInstallationContributionExtension {
	@Inject
	private Bundle bundle;

	/**
	 * Because the attribute is optional, this can stay null when the contribution declares no
	 * target runtime.
	 */
	@ExtensionAttribute(optional = true)
	private ServerMatcher targetRuntime;

	public ServerMatcher getTargetRuntime() {
		return targetRuntime;
	}

	public void setTargetRuntime(ServerMatcher targetRuntime) {
		this.targetRuntime = targetRuntime;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public abstract InstallationContribution getContribution();

	@Override
	public String toString() {
		// Reads the bundle's symbolic name, so the bundle must be set before this is called.
		return "BaseInstallationContributionExtension [bundle.getSymbolicName()=" + bundle.getSymbolicName() + ", targetRuntime=" + targetRuntime
				+ "]";
	}

}
