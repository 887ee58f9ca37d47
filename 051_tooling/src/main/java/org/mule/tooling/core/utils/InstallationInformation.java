/*
 * Reports version and environment strings: the studio version from the installed
 * "org.mule.tooling.core" bundle, the JVM vendor and version, the operating system, and the
 * runtime id of a Mule project.
 */
package org.mule.tooling.core.utils;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.osgi.framework.Version;

public class InstallationInformation {

	/**
	 * 
	 * @return The full plugin version information, including qualifier.
	 */
	public static String getFullStudioVersion() {
		return getPluginVersion().toString();
	}

	/**
	 * Get M.m.p version of plugin.
	 *
	 * @return The major, minor and micro version, separated by dots
	 */
	public static String getStudioVersion() {
		Version pluginVersion = getPluginVersion();
		// Drops the qualifier, so a bundle version 7.3.1.qualifier yields "7.3.1".
		return pluginVersion.getMajor() + "." + pluginVersion.getMinor() + "." + pluginVersion.getMicro();
	}

	private static Version getPluginVersion() {
		return Platform.getBundle("org.mule.tooling.core").getVersion();
	}

	public static String getJavaVersion() {
		// Vendor name, a hyphen, then the version string.
		return System.getProperty("java.vendor") + "-" + System.getProperty("java.version");
	}

	public static String getOSString() {
		return System.getProperty("os.name") + "-" + System.getProperty("os.version") + "-" + System.getProperty("os.arch");
	}

	public static String getLastRuntimeVersion() {
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		return getRuntimeVersion(muleProject);
	}

	public static String getRuntimeVersion(IMuleProject muleProject) {
		List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
		// Returns an empty string rather than null when no server definitions are registered or
		// the project is null, even if the project names a runtime.
		if (!serverDefinitions.isEmpty() && muleProject != null) {
			return muleProject.getRuntimeId();
		} else {
			return "";
		}
	}
}
