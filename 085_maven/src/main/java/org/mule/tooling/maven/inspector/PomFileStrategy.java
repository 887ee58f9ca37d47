/*
 * Reads Maven coordinates and repositories from a jar's pom.xml. Every getter goes through
 * getPomModel, which parses the pom.xml on first use and caches the Model in a field, so later
 * calls reuse it whatever jar is passed. groupId and version fall back to the parent declaration
 * when the pom itself omits them.
 */
package org.mule.tooling.maven.inspector;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.DistributionManagement;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Repository;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.mule.tooling.core.utils.JarFileHelper;

public class PomFileStrategy implements InspectingStrategy {

    /* (non-Javadoc)
	 * @see org.mule.tooling.maven.inspector.InspectingStrategy#getGroupId(java.util.jar.JarFile)
	 */
    @Override
    public String getGroupId(JarFile jarFile) {
        // Example: a pom with no groupId whose parent declares org.example yields org.example,
        // while a pom with neither a groupId nor a parent returns null.
        Model pomModel = getPomModel(jarFile);
        String groupId = pomModel.getGroupId();
        if (groupId == null) {
            Parent parent = pomModel.getParent();
            if (parent != null) {
                groupId = parent.getGroupId();
            }
        }
        return groupId;
    }

    /* (non-Javadoc)
	 * @see org.mule.tooling.maven.inspector.InspectingStrategy#getArtifactId(java.util.jar.JarFile)
	 */
    @Override
    public String getArtifactId(JarFile jarFile) {
        // Unlike groupId and version, no parent fallback is applied here, so a missing artifactId
        // returns null.
        Model pomModel = getPomModel(jarFile);
        return pomModel.getArtifactId();
    }

    /* (non-Javadoc)
	 * @see org.mule.tooling.maven.inspector.InspectingStrategy#getVersion(java.util.jar.JarFile)
	 */
    @Override
    public String getVersion(JarFile jarFile) {
        // Uses the same parent fallback as getGroupId: the pom's own version wins, then the
        // parent's, then null.
        Model pomModel = getPomModel(jarFile);
        String version = pomModel.getVersion();
        if (version == null) {
            Parent parent = pomModel.getParent();
            if (parent != null) {
                version = parent.getVersion();
            }
        }
        return version;
    }

    /* (non-Javadoc)
	 * @see org.mule.tooling.maven.inspector.InspectingStrategy#getSnapshotsRepository(java.util.jar.JarFile)
	 */
    @Override
    public Repository getSnapshotsRepository(JarFile jarFile) {
        Model pomModel = getPomModel(jarFile);
        // Returns null when the pom has no distributionManagement section, or when that section
        // declares no snapshot repository.
        DistributionManagement distributionManagement = pomModel.getDistributionManagement();
        return distributionManagement != null ? distributionManagement.getSnapshotRepository() : null;
    }

    /* (non-Javadoc)
	 * @see org.mule.tooling.maven.inspector.InspectingStrategy#getReleaseRepository(java.util.jar.JarFile)
	 */
    @Override
    public Repository getReleaseRepository(JarFile jarFile) {
        Model pomModel = getPomModel(jarFile);
        // Reads the release repository from the same section, with the same null results as the
        // snapshot lookup.
        DistributionManagement distributionManagement = pomModel.getDistributionManagement();
        return distributionManagement != null ? distributionManagement.getRepository() : null;
    }

    /**
     * Cached parse result, null until the first successful getPomModel call, so one instance
     * should serve exactly one jar.
     */
    private Model pomModel;

    /**
     * Both parse and I/O failures surface as IllegalStateException; a failed parse leaves the
     * cache null, so the next call tries to parse again.
     */
    public Model getPomModel(JarFile jarFile) {
        JarEntry pomJarEntry = null;
        if (this.pomModel == null) {
            try {
                pomJarEntry = JarFileHelper.searchForEntry(jarFile, "META-INF/maven/.*/pom.xml");
                final MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
                final InputStream pomInputStream = getPomInputStream(pomJarEntry, jarFile);
                this.pomModel = mavenXpp3Reader.read(pomInputStream);
            } catch (XmlPullParserException e) {
                throw new IllegalStateException(buildUnparseablePomMessage(pomJarEntry, jarFile));
            } catch (IOException e) {
                throw new IllegalStateException("Problem reading modules jar file", e);
            }
        }
        return this.pomModel;
    }

    /**
     * Example: jar app.jar with entry META-INF/maven/g/a/pom.xml gives "Unparseable POM in module
     * app.jar/META-INF/maven/g/a/pom.xml".
     */
    private String buildUnparseablePomMessage(JarEntry pomJarEntry, JarFile jarFile) {
        return "Unparseable POM in module " + jarFile.getName() + "/" + pomJarEntry.getName();
    }

    private InputStream getPomInputStream(JarEntry pomJarEntry, JarFile jarFile) throws IOException {
        return jarFile.getInputStream(pomJarEntry);
    }
}
