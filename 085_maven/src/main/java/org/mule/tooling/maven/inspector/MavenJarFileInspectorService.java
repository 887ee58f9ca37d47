/*
 * Chooses an inspector for a jar: a Maven-metadata inspector when a pom.xml or pom.properties
 * entry is found, and otherwise a bundle-based inspector. An I/O failure during the check is
 * logged, and the method then returns null.
 */
package org.mule.tooling.maven.inspector;

import java.io.IOException;
import java.util.jar.JarFile;

import org.mule.tooling.core.utils.BundleJarFileInspector;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;

public class MavenJarFileInspectorService implements
		org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService {

	@Override
	public MavenJarFileInspector getInspector(JarFile jarFile) {
		try {
			if (DefaultMavenJarfileInspector.hasMavenMetadata(jarFile)) {
				return new DefaultMavenJarfileInspector(jarFile);
			} else {
				return new BundleJarFileInspector(jarFile);
			}
		} catch (IOException e) {
			MavenPlugin.logError("There was a problem reading Maven metadata from "
					+ jarFile.getName(), e);
		}
		return null;
	}

}
