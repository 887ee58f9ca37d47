/*
 * Reads coordinates and distribution repositories from the pom.xml inside a jar. The first call to
 * getPomModel builds the model through the shared Maven model reader and prefers the effective
 * model. If model building fails, it falls back to a plain XML parse. The result is cached in the
 * instance. Every getter goes through getPomModel, so whichever is called first pays the parsing
 * cost and later calls reuse the model.
 */
package org.mule.tooling.core.m2.dependency.inspect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.maven.model.DistributionManagement;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Repository;
import org.apache.maven.model.building.ModelBuildingException;
import org.apache.maven.model.building.ModelBuildingResult;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.utils.JarFileHelper;

public class PomFileStrategy implements InspectingStrategy {

    /**
     * Shared and never filled; passed as the property set for model building so that no extra
     * properties are applied.
     */
    private static final Properties EMPTY_PROPERTIES = new Properties();
    /**
     * Cached after the first successful load; later calls return it whatever jar is passed, so an
     * instance should serve one jar only.
     */
    private Model pomModel;


    @Override
    public String getGroupId(JarFile jarFile)
    {
        final Model pomModel = getPomModel(jarFile);
        String groupId = pomModel.getGroupId();
        // A raw model leaves groupId null when it is inherited; example: a POM whose only group id
        // is <parent><groupId>org.acme</groupId> yields org.acme.
        if (groupId == null) {
            final Parent parent = pomModel.getParent();
            if (parent != null) {
                groupId = parent.getGroupId();
            }
        }
        return groupId;
    }

    @Override
    public String getArtifactId(JarFile jarFile)
    {
        // No parent fallback here, unlike group id and version.
        return getPomModel(jarFile).getArtifactId();
    }

    @Override
    public String getVersion(JarFile jarFile)
    {
        final Model pomModel = getPomModel(jarFile);
        String version = pomModel.getVersion();
        if (version == null) {
            final Parent parent = pomModel.getParent();
            if (parent != null) {
                version = parent.getVersion();
            }
        }
        return version;
    }

    @Override
    public Repository getSnapshotsRepository(JarFile jarFile)
    {
        final Model pomModel = getPomModel(jarFile);
        final DistributionManagement distributionManagement = pomModel.getDistributionManagement();
        // A POM without distributionManagement yields null rather than an exception; the same
        // holds for the release repository below.
        return distributionManagement != null ? distributionManagement.getSnapshotRepository() : null;
    }

    @Override
    public Repository getReleaseRepository(JarFile jarFile)
    {
        final Model pomModel = getPomModel(jarFile);
        final DistributionManagement distributionManagement = pomModel.getDistributionManagement();
        return distributionManagement != null ? distributionManagement.getRepository() : null;
    }


    public Model getPomModel(JarFile jarFile) {
        if (pomModel == null) {
            JarEntry pomJarEntry = null;
            try {
                pomJarEntry = JarFileHelper.searchForEntry(jarFile, DefaultMavenJarfileInspector.POM_ENTRY_REGEX);
                try (InputStream pomInputStream = getPomInputStream(pomJarEntry, jarFile)) {
                    // No profiles and empty properties are supplied to the model reader.
                    final ModelBuildingResult pomModelBuildingResult = MavenCore.getMavenModelReader().readModel(pomInputStream, Collections.emptyList(), EMPTY_PROPERTIES);
                    // The effective model is preferred; the raw model is used when building
                    // produced no effective one.
                    pomModel = pomModelBuildingResult.getEffectiveModel() != null ? pomModelBuildingResult.getEffectiveModel() : pomModelBuildingResult.getRawModel();
                }
            } catch (ModelBuildingException e) {
                // The model could not be built, so read the raw POM instead
                try (InputStream pomInputStream = getPomInputStream(pomJarEntry, jarFile)) {
                    // This raw parse applies no parent inheritance, which is why the group id and
                    // version getters fall back to parent values.
                    final MavenXpp3Reader mavenXpp3Reader = new MavenXpp3Reader();
                    pomModel = mavenXpp3Reader.read(pomInputStream);
                } catch (XmlPullParserException ex) {
                    // Malformed XML ends with a message naming the jar and the entry, such as
                    // lib.jar/META-INF/maven/g/a/pom.xml.
                    throw new IllegalStateException(buildUnparseablePomMessage(pomJarEntry, jarFile));
                } catch (IOException ioex) {
                    throw new IllegalStateException("Problem reading modules jar file", e);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Problem reading modules jar file", e);
            }
        }

        return pomModel;
    }

    private String buildUnparseablePomMessage(JarEntry pomJarEntry, JarFile jarFile) {
        return "Unparseable POM in module " + jarFile.getName() + "/" + pomJarEntry.getName();
    }

    /**
     * Each call opens a new stream, which is why the fallback parse can read the entry again after
     * the first stream was closed.
     */
    private InputStream getPomInputStream(JarEntry pomJarEntry, JarFile jarFile) throws IOException {
        InputStream inputStream = jarFile.getInputStream(pomJarEntry);
        return inputStream;
    }

}
