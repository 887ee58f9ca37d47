/*
 * Collects the jar files contributed through the "org.mule.tooling.maven.populate" extension
 * point. Each contribution's "jar" attribute is resolved against the install location of the
 * bundle that declared it. If a bundle file can't be located, that entry is logged and skipped,
 * and the rest of the scan continues.
 */
package org.mule.tooling.maven.populator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.maven.MavenPlugin;
import org.osgi.framework.Bundle;

public class MavenPopulatorContributionManager {

	public List<File> getPopulatorContributionJars() {
		List<File> result = new ArrayList<File>();
		// The extension registry returns an empty array when nothing extends this point, so the
		// method then returns an empty list.
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.maven.populate");
		for (IConfigurationElement element : configurationElements) {
			String contributorName = element.getContributor().getName();
			Bundle bundle = Platform.getBundle(contributorName);
			String path = element.getAttribute("jar");
			try {
				File bundleFile = FileLocator.getBundleFile(bundle);
				result.add(new File(bundleFile,path));
			} catch (IOException e) {
				MavenPlugin.logError("Invalid path " + path, e);
			}
		}
		return result;
	}

}
