package org.garletia.anypoint.server.features.descriptor.modify;

/**
 * A dependency to write in the descriptor; every field but the coordinates may be null (provided
 * too, when it comes from a client that left it out).
 */
public class DependencyRequest {

    private final Gav gav;
    private final String scope;
    private final String classifier;
    private final String packaging;
    private final Boolean provided;

    public DependencyRequest(Gav gav, String scope, String classifier, String packaging, boolean provided) {
        this.gav = gav;
        this.scope = scope;
        this.classifier = classifier;
        this.packaging = packaging;
        this.provided = provided;
    }

    public Gav getGav() {
        return gav;
    }

    public String getScope() {
        return scope;
    }

    public String getClassifier() {
        return classifier;
    }

    public String getPackaging() {
        return packaging;
    }

    public Boolean getProvided() {
        return provided;
    }
}
