/*
 * Wraps another PomFileHandler and forwards every call to it, guarding the calls that change the
 * pom content or hand out an editing helper. Each guarded call first runs preWriteCheck, which
 * asks the wrapped handler to sync and then throws IllegalStateException if the pom is not well
 * formed, so the wrapped handler is never touched in that case. Getters, isPomWellFormed,
 * ensureSync and loadPom pass straight through with no check. The wrapped handler holds all the
 * state; this class adds none.
 */
package org.mule.tooling.core.m2.internal;

import java.io.File;

import javax.xml.xpath.XPathExpressionException;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Repository;
import org.apache.maven.model.Resource;
import org.mule.tooling.core.m2.IMavenPropertyResolver;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.XmlEditingHelper;

/**
 * A {@link PomFileHandler} decorator that prevents altering the {@link PomFileHandler} internal's state when
 * the corresponding pom.xml file is out of sync with the internal's state.
 */
public class WriteSafeDecoratorHandler implements PomFileHandler {

    /**
     * Handler that does the real work; every method of this class ends in a call on it.
     */
    private PomFileHandler decorated;

    public WriteSafeDecoratorHandler(PomFileHandler decorated) {
        this.decorated = decorated;
    }

    /**
     * Sync must run before the well-formed test so that the test sees whatever state ensureSync
     * leaves behind rather than what was cached earlier. Protected so a subclass can widen or
     * replace the guard.
     */
    protected void preWriteCheck() {
        decorated.ensureSync();
        // The exception is raised before any delegate call, so a failed check leaves the wrapped
        // handler's model unchanged.
        if (!decorated.isPomWellFormed())
            throw new IllegalStateException("Trying to write pom.xml file while in an invalid state");
    }

    @Override
    public MavenModelHelper getMavenModelHelper() {
        return decorated.getMavenModelHelper();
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
    public void addRepositoryBefore(Repository repositoryToAdd, Repository existingRepository) {
        preWriteCheck();
        decorated.addRepositoryBefore(repositoryToAdd, existingRepository);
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

    @Override
    public void writeChanges() {
        preWriteCheck();
        decorated.writeChanges();
    }

    /**
     * Not guarded: loading reads the file into the handler, so it must stay possible while the pom
     * is malformed.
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
     * The check runs only when the helper is obtained; edits made later through the returned
     * XmlEditingHelper are not checked again by this class.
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

    /**
     * The guard runs first, so an invalid pom gives IllegalStateException even for a bad
     * expression; XPathExpressionException can only come from the delegate afterwards.
     */
    @Override
    public XmlEditingHelper edit(String xpathExpression) throws XPathExpressionException {
        preWriteCheck();
        return decorated.edit(xpathExpression);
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

    /**
     * Read access is never guarded, so the model can be inspected even when writes would be
     * refused.
     */
    @Override
    public Model getRawModel() {
        return decorated.getRawModel();
    }

    @Override
    public Model getMavenModel() {
        return decorated.getMavenModel();
    }

    @Override
    public IMavenPropertyResolver getPropertyResolver() {
        return decorated.getPropertyResolver();
    }

    @Override
    public PomState getPomState() {
        return decorated.getPomState();
    }
}
