/*
 * Reads Maven coordinates and distribution repositories from the Maven metadata embedded in a jar.
 * Static checks decide whether a jar has a parseable pom.xml or a pom.properties entry. The
 * constructor uses those checks to pick a strategy, preferring the pom.xml over pom.properties.
 * Coordinate and repository getters then delegate to that strategy with the stored jar, while the
 * pom accessors read the pom.xml entry directly.
 */
package org.mule.tooling.maven.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.utils.JarFileHelper;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.osgi.services.maven.MavenJarFileInspector;

public class DefaultMavenJarfileInspector implements MavenJarFileInspector {

    private JarFile jarFile;
    private InspectingStrategy inspectingStrategy;

    /**
     * True when the jar has a parseable pom.xml or a pom.properties entry, so a pom.xml that fails
     * to parse still passes if pom.properties exists; IOExceptions from the lookup propagate.
     */
    public static boolean hasMavenMetadata(JarFile jarFile) throws IOException {
        if (!hasPomFile(jarFile) && !hasPomProperties(jarFile)) {
            return false;
        }
        return true;
    }

    private static boolean hasPomProperties(JarFile jarFile) throws IOException {
        if (JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.properties") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finding the entry is not enough, because the pom.xml must also parse into a model; an XML
     * parse failure yields false instead of an exception, while I/O errors propagate.
     */
    public static boolean hasPomFile(JarFile jarFile) throws IOException {
        JarEntry pomFileEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
        if (pomFileEntry != null) {
            try {
                if (getPomModel(jarFile, pomFileEntry) != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (XmlPullParserException ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Order matters: a parseable pom.xml wins, so a jar carrying both entries gets the richer
     * PomFileStrategy. On IOException the error is logged rather than thrown, and jarFile is left
     * unassigned.
     */
    public DefaultMavenJarfileInspector(JarFile jarFile) {
        try {
            if (hasPomFile(jarFile)) {
                this.inspectingStrategy = new PomFileStrategy();
            } else if (hasPomProperties(jarFile)) {
                this.inspectingStrategy = new PomPropertiesStrategy();
            } else if (!hasMavenMetadata(jarFile)) {
                throw new IllegalStateException("JarFile: " + jarFile.getName() + " does not have maven metadata");
            }
            this.jarFile = jarFile;
        } catch (IOException e) {
            MavenPlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.maven", "There was an error reading " + jarFile.getName()));
        }
    }

    @Override
    public String getGroupId() {
        return inspectingStrategy.getGroupId(jarFile);
    }

    @Override
    public String getArtifactId() {
        return inspectingStrategy.getArtifactId(jarFile);
    }

    @Override
    public String getVersion() {
        return inspectingStrategy.getVersion(jarFile);
    }

    public Repository getSnapshotsRepository() {
        return inspectingStrategy.getSnapshotsRepository(jarFile);
    }

    public Repository getReleaseRepository() {
        return inspectingStrategy.getReleaseRepository(jarFile);
    }

    /**
     * Instance form of the static check, which turns I/O errors into IllegalStateException.
     */
    public boolean hasPomFile() {
        try {
            return hasPomFile(jarFile);
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    /**
     * Returns an open stream on the pom.xml entry, or null if the jar has none; the caller owns
     * that stream and must close it.
     */
    public InputStream getPomFile() {
        try {
            JarEntry pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
            if (pomJarEntry == null) {
                return null;
            }
            final InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
            return pomInputStream;
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    /**
     * Parses the pom.xml again on every call with no caching; a parse failure becomes an
     * IllegalStateException naming the jar and entry, for example "Unparseable POM in module
     * app.jar/META-INF/maven/g/a/pom.xml".
     */
    public Model getPomModel() {
        JarEntry pomJarEntry = null;
        try {
            pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
            return getPomModel(jarFile, pomJarEntry);
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(buildUnparseablePomMessage(pomJarEntry));
        } catch (IOException e) {
            throw new IllegalStateException("Problem reading modules jar file", e);
        }
    }

    /**
     * Creates a fresh reader per call and parses the given entry's stream into a Maven Model,
     * leaving it to each caller to decide how parse errors are reported.
     */
    private static Model getPomModel(JarFile jarFile, JarEntry pomJarEntry) throws IOException, XmlPullParserException {
        final MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
        final InputStream pomInputStream = jarFile.getInputStream(pomJarEntry);
        return mavenXpp3Reader.read(pomInputStream);
    }

    private String buildUnparseablePomMessage(JarEntry pomJarEntry) {
        return "Unparseable POM in module " + jarFile.getName() + "/" + pomJarEntry.getName();
    }
}
