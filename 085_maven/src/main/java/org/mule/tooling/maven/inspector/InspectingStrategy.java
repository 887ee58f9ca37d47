/*
 * Supplies Maven coordinates and distribution repositories for a given jar, letting the inspector
 * swap between pom.xml and pom.properties sources.
 */
package org.mule.tooling.maven.inspector;

import java.util.jar.JarFile;

import org.apache.maven.model.Repository;

interface InspectingStrategy {
    String getGroupId(JarFile jarFile);

    String getArtifactId(JarFile jarFile);

    String getVersion(JarFile jarFile);

    Repository getSnapshotsRepository(JarFile jarFile);

    Repository getReleaseRepository(JarFile jarFile);
}
