/*
 * Answers property lookups from a project's pom file. artifactId, groupId and version come from
 * the parsed pom model, and every other key goes to the handler's own property lookup.
 */
package org.mule.tooling.maven;

import com.google.common.base.Optional;

import org.mule.tooling.maven.internal.PomFileHandler;

public final class PomFileHandlerPropertiesProvider implements MavenPropertyResolver.PropertiesProvider {

    private final PomFileHandler pomFileHandler;

    public PomFileHandlerPropertiesProvider(PomFileHandler pomFileHandler) {
        this.pomFileHandler = pomFileHandler;
    }

    @Override
    public Optional<String> getProperty(String key) {
        // Each lookup first requires a well-formed pom and otherwise throws IllegalStateException.
        // Resolving against a broken pom therefore fails instead of returning absent.
        if (!pomFileHandler.isPomWellFormed()) {
            throw new IllegalStateException("Trying to execute an operation over a project which pom file is not well formed");
        }
        switch (key) {
        case "artifactId":
            // A coordinate missing from the model becomes an absent value.
            return Optional.fromNullable(pomFileHandler.getPomModel().getArtifactId());
        case "groupId":
            return Optional.fromNullable(pomFileHandler.getPomModel().getGroupId());
        case "version":
            return Optional.fromNullable(pomFileHandler.getPomModel().getVersion());
        default:
            return pomFileHandler.getProperty(key);
        }
    }
}
