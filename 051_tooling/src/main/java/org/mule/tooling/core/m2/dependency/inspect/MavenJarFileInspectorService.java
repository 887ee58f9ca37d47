/*
 * Hands out one inspector per jar: the Maven metadata inspector when a parseable pom.xml or a
 * pom.properties entry exists, otherwise a bundle-based inspector.
 */
package org.mule.tooling.core.m2.dependency.inspect;

import java.io.IOException;
import java.util.jar.JarFile;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.BundleJarFileInspector;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;

public class MavenJarFileInspectorService implements org.mule.tooling.osgi.services.maven.MavenJarFileInspectorService {

    @Override
    public MavenJarFileInspector getInspector(JarFile jarFile) {
        try {
            if (DefaultMavenJarfileInspector.hasMavenMetadata(jarFile)) {
                return new DefaultMavenJarfileInspector(jarFile);
            }
            return new BundleJarFileInspector(jarFile);
        } catch (IOException e) {
            MuleCorePlugin.logError("There was a problem reading Maven metadata from "+jarFile.getName(), e);
            // Callers get null rather than an exception when the jar cannot be read; the error is
            // only logged.
            return null;
        }
    }
}
