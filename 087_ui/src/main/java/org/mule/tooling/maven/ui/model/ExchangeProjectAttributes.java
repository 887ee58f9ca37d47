/*
 * Takes a one-time snapshot of a MavenMuleProjectDecorator's coordinates and descriptive metadata
 * in its constructor and exposes them through getters. There are no setters, so later changes to
 * the decorator are not reflected here. Only the version is transformed, passing through
 * MavenUtils.formatToValidVersion instead of being copied as returned.
 */
package org.mule.tooling.maven.ui.model;

import java.util.Optional;

import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.utils.MavenUtils;

public class ExchangeProjectAttributes {

    private String artifactId;
    private String groupId;
    private String version;
    private String name;
    private String description;
    /**
     * Tags, categories and custom fields are kept as the Optional values the decorator returned,
     * so callers must handle the absent case themselves.
     */
    private Optional<String> tags;
    private Optional<String> categories;
    private Optional<String> customFields;

    public ExchangeProjectAttributes(MavenMuleProjectDecorator muleMavenProject) {
        this.artifactId = muleMavenProject.getArtifactId();
        this.groupId = muleMavenProject.getGroupId();
        this.version = MavenUtils.formatToValidVersion(muleMavenProject.getVersion());
        this.name = muleMavenProject.getName();
        this.description = muleMavenProject.getDescription();
        this.tags = muleMavenProject.getTags();
        this.categories = muleMavenProject.getCategories();
        this.customFields = muleMavenProject.getCustomFields();
    }

    public String getArtifactId() {
        return artifactId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Optional<String> getTags() {
        return tags;
    }

    public Optional<String> getCategories() {
        return categories;
    }

    public Optional<String> getCustomFields() {
        return customFields;
    }

}
