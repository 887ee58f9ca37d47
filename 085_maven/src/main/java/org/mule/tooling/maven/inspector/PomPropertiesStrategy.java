/*
 * Supplies Maven coordinates from a jar's pom.properties entry. Each coordinate getter looks up
 * the entry and reloads the properties on every call, with no caching. The repository getters
 * return null, since this source carries only coordinates.
 */
package org.mule.tooling.maven.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.Repository;
import org.mule.tooling.core.utils.JarFileHelper;

/**
 * Loads the jar file's pom.properties to get the maven metadata.
 * This metadata is not as rich as the full one loaded from the pom.xml, but can be used as an alternative.
 */
class PomPropertiesStrategy implements InspectingStrategy {

    @Override
    public String getGroupId(JarFile jarFile) {
        try {
            // A pom.properties without a groupId key yields null; I/O failures during the entry
            // search become IllegalStateException.
            return getPomProperties(jarFile).getProperty("groupId");
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    @Override
    public String getArtifactId(JarFile jarFile) {
        try {
            // Same lookup as getGroupId, keyed on artifactId, with null for a missing key.
            return getPomProperties(jarFile).getProperty("artifactId");
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    @Override
    public String getVersion(JarFile jarFile) {
        try {
            // Same lookup, keyed on version; unlike the pom.xml strategy, there is no parent to
            // fall back on.
            return getPomProperties(jarFile).getProperty("version");
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    @Override
    public Repository getSnapshotsRepository(JarFile jarFile) {
        return null;
    }

    @Override
    public Repository getReleaseRepository(JarFile jarFile) {
        return null;
    }

    /**
     * A jar without a pom.properties entry raises IllegalStateException instead of returning empty
     * properties, so callers should confirm that metadata exists first, as the inspector's
     * constructor does.
     */
    Properties getPomProperties(JarFile jarFile) throws IOException {
        JarEntry pomPropertiesJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.properties");
        if (pomPropertiesJarEntry != null) {
            return loadPropertiesFromJarEntry(pomPropertiesJarEntry, jarFile);
        } else {
            throw new IllegalStateException("Module is not maven based");
        }

    }

    /**
     * Loads key=value pairs from the entry's stream and rethrows any IOException as an unchecked
     * RuntimeException, so the IOException declared by getPomProperties comes only from the entry
     * search.
     */
    Properties loadPropertiesFromJarEntry(JarEntry jarEntry, JarFile jarFile) {
        try {
            Properties properties = new Properties();
            final InputStream inputStream = jarFile.getInputStream(jarEntry);
            properties.load(inputStream);
            return properties;
        } catch (IOException e) {
            throw new RuntimeException("Jar entry not found in jar file");
        }
    }
}
