/*
 * Wraps another PomFileHandler and forwards every call, running preWriteCheck first on each method
 * that changes the pom or returns an editing helper. The check resyncs the wrapped handler with
 * the file and throws IllegalStateException when the last load could not parse it. Getters, find,
 * the property lookups, ensureSync and loadPom pass straight through.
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

public class WriteSafeDecoratorHandler implements PomFileHandler {

    /**
     * All state lives in the wrapped handler; this class holds none of its own.
     */
    private PomFileHandler decorated;

    public WriteSafeDecoratorHandler(PomFileHandler decorated) {
        this.decorated = decorated;
    }

    /**
     * ensureSync must come first so that isPomWellFormed reflects the file as it is now. For
     * example, if the file was edited on disk into broken XML, ensureSync reloads it, the flag
     * turns false and the write is refused. If the file changed since the last load, the reload
     * replaces the in-memory DOM, including edits made since then.
     */
    protected void preWriteCheck() {
        decorated.ensureSync();
        if (!decorated.isPomWellFormed()) {
            throw new IllegalStateException("Trying to write pom.xml file while in an invalid state");
        }
    }

    @Override
    public MavenModelHelper getPomModel() {
        return decorated.getPomModel();
    }

    @Override
    public File getPomFile() {
        return decorated.getPomFile();
    }

    @Override
    public boolean isPomWellFormed() {
        return decorated.isPomWellFormed();
    }

    @Override
    public void ensureSync() {
        decorated.ensureSync();
    }

    @Override
    public void removeDependency(Dependency dependency) {
        preWriteCheck();
        decorated.removeDependency(dependency);
    }

    @Override
    public void addDependency(Dependency newDependency) {
        preWriteCheck();
        decorated.addDependency(newDependency);
    }

    @Override
    public void addRepository(Repository repository) {
        preWriteCheck();
        decorated.addRepository(repository);
    }

    @Override
    public void addTestResource(Resource resource) {
        preWriteCheck();
        decorated.addTestResource(resource);
    }

    @Override
    public void addResource(Resource resource) {
        preWriteCheck();
        decorated.addResource(resource);
    }

    /**
     * Also guarded, so a file changed on disk since the last load is reloaded before the DOM is
     * serialized over it.
     */
    @Override
    public void writeChanges() {
        preWriteCheck();
        decorated.writeChanges();
    }

    /**
     * Not guarded, since this is the call that sets the well-formed state in the first place.
     */
    @Override
    public void loadPom() {
        decorated.loadPom();
    }

    @Override
    public void addProperty(String name, String value) {
        preWriteCheck();
        decorated.addProperty(name, value);
    }

    /**
     * Helper-returning methods are guarded because callers change the DOM through the returned
     * helper.
     */
    @Override
    public XmlEditingHelper editExecutionConfigurationForPlugin(String pluginGroupId, String pluginArtifactId, String executionId) {
        preWriteCheck();
        return decorated.editExecutionConfigurationForPlugin(pluginGroupId, pluginArtifactId, executionId);
    }

    @Override
    public XmlEditingHelper editConfigurationForPlugin(String pluginGroupId, String pluginArtifactId) {
        preWriteCheck();
        return decorated.editConfigurationForPlugin(pluginGroupId, pluginArtifactId);
    }

    @Override
    public XmlEditingHelper getOrCreatePlugin(String pluginGroupId, String pluginArtifactId, String version) {
        preWriteCheck();
        return decorated.getOrCreatePlugin(pluginGroupId, pluginArtifactId, version);
    }

    @Override
    public XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException {
        preWriteCheck();
        return decorated.edit(xpathExpression);
    }

    /**
     * Not guarded: it only reads the DOM as last loaded and does not resync it.
     */
    @Override
    public Node find(String xpathExpression) throws XPathExpressionException {
        return decorated.find(xpathExpression);
    }

    @Override
    public Map<String, String> getProperties() {
        return decorated.getProperties();
    }

    @Override
    public Optional<String> getProperty(String name) {
        return decorated.getProperty(name);
    }

    @Override
    public void removePlugin(String pluginGroupId, String pluginArtifactId) {
        preWriteCheck();
        decorated.removePlugin(pluginGroupId, pluginArtifactId);
    }

    @Override
    public void removeProperty(String name) {
        preWriteCheck();
        decorated.removeProperty(name);
    }

    @Override
    public void setVersion(String newVersion) {
        preWriteCheck();
        decorated.setVersion(newVersion);
    }

    @Override
    public void setArtifactId(String artifactId) {
        preWriteCheck();
        decorated.setArtifactId(artifactId);
    }

    @Override
    public void setGroupId(String groupId) {
        preWriteCheck();
        decorated.setGroupId(groupId);
    }

    @Override
    public void setDescription(String description) {
        preWriteCheck();
        decorated.setDescription(description);
    }

    @Override
    public void setName(String name) {
        preWriteCheck();
        decorated.setName(name);
    }
}
