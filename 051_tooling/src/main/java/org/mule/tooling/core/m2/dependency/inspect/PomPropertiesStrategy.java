/*
 * Reads coordinates from the pom.properties entry under META-INF/maven inside a jar. Each getter
 * reloads the properties file from the jar on every call, with no caching, and returns null for
 * any key the file lacks. Repository lookups always return null, since this metadata carries no
 * distribution information.
 */
package org.mule.tooling.core.m2.dependency.inspect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.Repository;
import org.mule.tooling.core.utils.JarFileHelper;

class PomPropertiesStrategy implements InspectingStrategy {
    @Override
    public String getGroupId(JarFile jarFile) {
        try {
            return getPomProperties(jarFile).getProperty("groupId");
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    @Override
    public String getArtifactId(JarFile jarFile) {
        try {
            return getPomProperties(jarFile).getProperty("artifactId");
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    @Override
    public String getVersion(JarFile jarFile) {
        try {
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
     * Throws IllegalStateException when the jar has no matching entry, so the getters never
     * receive a null Properties.
     */
    Properties getPomProperties(JarFile jarFile) throws IOException {
        final JarEntry pomPropertiesJarEntry = JarFileHelper
                .searchForEntry(jarFile, "META-INF/maven/.*/pom.properties");
        if (pomPropertiesJarEntry != null) {
            Properties pomProperties = loadPropertiesFromJarEntry(pomPropertiesJarEntry,
                                                                  jarFile);
            return pomProperties;
        } else {
            throw new IllegalStateException("Module is not maven based");
        }
    }

    /**
     * Loads the entry with Properties.load and turns any IOException into an unchecked
     * RuntimeException, so only getPomProperties' own search can raise IOException.
     */
    Properties loadPropertiesFromJarEntry(JarEntry jarEntry, JarFile jarFile) {
        try {
            final Properties pomProperties = new Properties();
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            pomProperties.load(inputStream);
            return pomProperties;
        } catch (IOException e) {
            throw new RuntimeException("Jar entry not found in jar file");
        }
    }
}
