/*
 * Contract for reading a jar's Maven coordinates and distribution repositories from one kind of
 * embedded metadata; every call is given the jar.
 */
package org.mule.tooling.core.m2.dependency.inspect;

import java.util.jar.JarFile;

import org.apache.maven.model.Repository;

interface InspectingStrategy {
    String getGroupId(JarFile jarFile);

    String getArtifactId(JarFile jarFile);

    String getVersion(JarFile jarFile);

    Repository getSnapshotsRepository(JarFile jarFile);

    Repository getReleaseRepository(JarFile jarFile);

}
