package org.garletia.anypoint.server.features.descriptor;

import java.util.List;

import org.garletia.anypoint.server.features.descriptor.modify.Gav;

/**
 * One dependency of a project as the client sees it: coordinates, scope, classifier, zip and
 * location (either may be null), and the dependencies it brings in turn.
 */
public class DependencyModel {

    private final Gav gav;
    private final String scope;
    private final String classifier;
    private final String zip;
    private final String location;
    private final List<DependencyModel> dependencies;

    public DependencyModel(Gav gav, String scope, String classifier, String zip, String location,
            List<DependencyModel> dependencies) {
        this.gav = gav;
        this.scope = scope;
        this.classifier = classifier;
        this.zip = zip;
        this.location = location;
        this.dependencies = dependencies;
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

    public String getZip() {
        return zip;
    }

    public String getLocation() {
        return location;
    }

    public List<DependencyModel> getDependencies() {
        return dependencies;
    }
}
