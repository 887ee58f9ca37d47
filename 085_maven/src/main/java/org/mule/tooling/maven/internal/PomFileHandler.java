/*
 * Contract for reading and editing one pom.xml: loading and sync, the parsed model, properties and
 * path, edits to coordinates, dependencies, repositories, resources, properties and plugins, XPath
 * lookups, and writeChanges to persist the edits.
 */
package org.mule.tooling.maven.internal;

import com.google.common.base.Optional;

import java.io.File;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;
import org.apache.maven.model.Resource;
import org.mule.tooling.maven.utils.MavenModelHelper;
import org.mule.tooling.core.m2.XmlEditingHelper;
import org.w3c.dom.Node;

public interface PomFileHandler {

    public abstract MavenModelHelper getPomModel();

    public abstract File getPomFile();

    public abstract boolean isPomWellFormed();

    /**
     * In the default implementation this reloads the pom when the workspace modification stamp
     * differs from the last one read.
     */
    public abstract void ensureSync();

    public abstract void removeDependency(Dependency dependency);

    public abstract void addDependency(Dependency newDependency);

    public abstract void setVersion(String newVersion);

    public abstract void setArtifactId(String artifactId);

    public abstract void setGroupId(String groupId);

    public abstract void setDescription(String description);

    public abstract void setName(String name);

    public abstract void addRepository(Repository repository);

    public abstract void addTestResource(Resource resource);

    public abstract void addResource(Resource resource);

    /**
     * Edits made through the other methods stay in memory until this is called.
     */
    public abstract void writeChanges();

    public abstract void loadPom();

    public abstract Map<String, String> getProperties();

    public abstract Optional<String> getProperty(String name);

    public abstract void addProperty(String name, String value);

    public abstract void removePlugin(String pluginGroupId, String pluginArtifactId);

    public abstract void removeProperty(String name);

    /**
     * A null executionId selects the first execution; an id with no match throws
     * IllegalArgumentException.
     */
    public abstract XmlEditingHelper editExecutionConfigurationForPlugin(final String pluginGroupId,
                                                                         final String pluginArtifactId, String executionId);

    public abstract XmlEditingHelper editConfigurationForPlugin(final String pluginGroupId,
                                                                final String pluginArtifactId);

    public abstract XmlEditingHelper getOrCreatePlugin(final String pluginGroupId,
                                                       final String pluginArtifactId, final String version);

    /**
     * Returns null when the expression matches nothing.
     */
    public abstract XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException;

    public abstract Node find(String xpathExpression) throws XPathExpressionException;

}
