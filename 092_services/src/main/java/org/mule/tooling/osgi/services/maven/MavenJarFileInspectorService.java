/*
 * Hands out a MavenJarFileInspector for a given JarFile.
 */
package org.mule.tooling.osgi.services.maven;

import java.util.jar.JarFile;

public interface MavenJarFileInspectorService {

  MavenJarFileInspector getInspector(JarFile jarFile);

}
