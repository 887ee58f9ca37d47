/*
 * Immutable value object carrying one descriptor update from a language-server client. It holds
 * the workspace, given as an LSP4J text document identifier, plus descriptor fields, coordinates
 * and dependency requests, which reuse the Gav and DependencyRequest types also used to describe
 * dependencies back to the client. Fields are set once in the constructor and only read
 * afterwards. The list is stored as passed, so later changes by the caller show through
 * getDependencies.
 */
package org.garletia.anypoint.server.features.descriptor.modify;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * The values to set in the descriptor of a workspace; every field but the workspace may be null,
 * and a null field leaves that value as it is.
 */
public class DescriptorRequest {

    /**
     * Names the workspace by the URI inside the LSP4J identifier; it is the one field the class
     * rule requires.
     */
    private final TextDocumentIdentifier workspaceUri;
    private final String descriptorVersion;
    private final String main;
    private final String name;
    private final String classifier;
    private final String packaging;
    private final Gav gav;
    private final List<DependencyRequest> dependencies;

    public DescriptorRequest(TextDocumentIdentifier workspaceUri, String descriptorVersion, String main, String name,
            String classifier, String packaging, Gav gav, List<DependencyRequest> dependencies) {
        this.workspaceUri = workspaceUri;
        this.descriptorVersion = descriptorVersion;
        this.main = main;
        this.name = name;
        this.classifier = classifier;
        this.packaging = packaging;
        this.gav = gav;
        this.dependencies = dependencies;
    }

    public TextDocumentIdentifier getWorkspaceUri() {
        return workspaceUri;
    }

    public String getDescriptorVersion() {
        return descriptorVersion;
    }

    public String getMain() {
        return main;
    }

    public String getName() {
        return name;
    }

    public String getClassifier() {
        return classifier;
    }

    public String getPackaging() {
        return packaging;
    }

    public Gav getGav() {
        return gav;
    }

    public List<DependencyRequest> getDependencies() {
        return dependencies;
    }
}
