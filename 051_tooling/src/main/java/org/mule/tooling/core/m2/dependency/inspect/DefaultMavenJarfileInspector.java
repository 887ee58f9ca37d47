/*
 * Answers Maven coordinate and repository queries for a single jar by choosing a metadata source
 * at construction. The static checks look for a pom.xml entry under META-INF that parses, and for
 * a pom.properties entry under META-INF/maven. The constructor prefers a PomFileStrategy when the
 * POM parses and falls back to a PomPropertiesStrategy otherwise. Group id, artifact id and
 * version are still read from pom.properties whenever that entry exists, so the chosen strategy
 * answers them only for jars without it. Repository lookups and the POM model always go through
 * the chosen strategy.
 */
package org.mule.tooling.core.m2.dependency.inspect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.JarFileHelper;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;

/**
 * Provides metadata about a Maven Jar like group id and artifact id
 * and resolves the pom.xml of a jar file.
 */
public class DefaultMavenJarfileInspector implements MavenJarFileInspector
{

    /**
     * Set at the end of construction, after a strategy has been chosen; every instance method
     * reads from this jar.
     */
    private JarFile jarFile;
    /**
     * Chosen once in the constructor and used for the repository lookups, the POM model and any
     * coordinate that pom.properties cannot supply.
     */
    private InspectingStrategy inspectingStrategy;
    /**
     * Present exactly when the jar has a pom.properties entry; the coordinate getters check it
     * before the strategy.
     */
    private Optional<InspectingStrategy> pomPropertiesInspector;
    /**
     * Pattern shared with PomFileStrategy for locating the POM entry below META-INF.
     */
    public static final String POM_ENTRY_REGEX = "META-INF/.*/pom.xml";

    /**
     * The POM check runs first and may parse the whole file before pom.properties is even looked
     * for.
     */
    public static boolean hasMavenMetadata(JarFile jarFile) throws IOException
    {
        if (hasPomFile(jarFile)) {
            return true;
        }

        if (hasPomProperties(jarFile)) {
            return true;
        }

        return false;
    }

    private static boolean hasPomProperties(JarFile jarFile) throws IOException
    {
        final JarEntry jarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.properties");
        if (jarEntry != null) {
            return true;
        }
        return false;
    }

    /**
     * A pom.xml entry counts only if it parses: malformed XML yields false, while read errors
     * propagate as IOException.
     */
    public static boolean hasPomFile(JarFile jarFile) throws IOException
    {
        final JarEntry pomFileEntry = JarFileHelper.searchForEntry(jarFile, POM_ENTRY_REGEX);
        if (pomFileEntry != null) {
            try {
                Model model = getPomModel(jarFile, pomFileEntry);
                if (model != null) {
                    return true;
                }
            } catch (XmlPullParserException e) {
                return false;
            }
        }

        return false;
    }

    public DefaultMavenJarfileInspector(JarFile jarFile)
    {
        try {
            final boolean hasPomProperties = hasPomProperties(jarFile);
            // Created before the POM check so that the same instance can also serve as the
            // fallback strategy below.
            this.pomPropertiesInspector = Optional.ofNullable(hasPomProperties ? new PomPropertiesStrategy() : null);

            // Example: a jar holding both files gets a PomFileStrategy here, yet its coordinates
            // still come from pom.properties.
            if (hasPomFile(jarFile)) {
                this.inspectingStrategy = new PomFileStrategy();
            } else if (hasPomProperties) {
                this.inspectingStrategy = pomPropertiesInspector.get();
            } else {
                throw new IllegalStateException("JarFile: " + jarFile.getName() + " does not have maven metadata");
            }
            this.jarFile = jarFile;
        } catch (IOException e) {
            MuleCorePlugin.logError("There was an error reading " + jarFile.getName(), e);
        }
    }

    @Override
    public String getGroupId()
    {
        // pom.properties wins when present; the strategy is consulted only when the Optional is
        // empty.
        return pomPropertiesInspector.map(i -> i.getGroupId(jarFile)).orElseGet(() -> this.inspectingStrategy.getGroupId(jarFile));
    }

    public String getArtifactId()
    {
        return pomPropertiesInspector.map(i -> i.getArtifactId(jarFile)).orElseGet(() -> this.inspectingStrategy.getArtifactId(jarFile));
    }

    @Override
    public String getVersion()
    {
        return pomPropertiesInspector.map(i -> i.getVersion(jarFile)).orElseGet(() -> this.inspectingStrategy.getVersion(jarFile));
    }

    public Repository getSnapshotsRepository()
    {
        // A PomPropertiesStrategy returns null here, so repositories are found only in jars whose
        // POM was chosen.
        return inspectingStrategy.getSnapshotsRepository(jarFile);
    }

    public Repository getReleaseRepository()
    {
        return inspectingStrategy.getReleaseRepository(jarFile);
    }

    @Override
    public boolean hasPomFile()
    {
        try {
            return hasPomFile(jarFile);
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    /**
     * Returns an open stream that the caller owns, or null when no pom.xml entry matches under
     * META-INF/maven.
     */
    @Override
    public InputStream getPomFile()
    {
        try {
            final JarEntry pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
            if (pomJarEntry == null) {
                return null;
            }
            InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
            return pomInputStream;
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    public Model getPomModel()
    {
        // Reuses the strategy's cached, possibly effective, model instead of parsing the POM
        // again.
        if (inspectingStrategy instanceof PomFileStrategy) {
            PomFileStrategy pomFileStrategy = (PomFileStrategy) inspectingStrategy;
            return pomFileStrategy.getPomModel(jarFile);
        }

        JarEntry pomJarEntry = null;
        try {
            // Otherwise the raw POM is parsed directly, with no parent inheritance or
            // interpolation applied.
            pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
            return getPomModel(jarFile, pomJarEntry);
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(buildUnparseablePomMessage(pomJarEntry));
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    /**
     * Plain XML read of one entry into a raw Model; parse errors surface as XmlPullParserException
     * for the caller to map.
     */
    private static Model getPomModel(JarFile jarFile, JarEntry pomJarEntry) throws IOException, XmlPullParserException
    {
        final MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
        InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
        return mavenXpp3Reader.read(pomInputStream);
    }

    private String buildUnparseablePomMessage(JarEntry pomJarEntry)
    {
        return "Unparseable POM in module " + jarFile.getName() + "/" + pomJarEntry.getName();
    }

}
