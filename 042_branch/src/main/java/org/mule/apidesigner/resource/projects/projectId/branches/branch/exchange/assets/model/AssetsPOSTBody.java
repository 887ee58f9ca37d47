/*
 * An immutable-by-API request body: the six strings are fixed at construction and only read back.
 */
package org.mule.apidesigner.resource.projects.projectId.branches.branch.exchange.assets.model;

/**
 * What a branch is published to Exchange as: the asset's coordinates, its name, its main file and
 * its classifier.
 */
public class AssetsPOSTBody {

    private String groupId;
    private String assetId;
    private String version;
    private String name;
    private String main;
    private String classifier;

    /**
     * Stores each argument as given, with no checks, so nulls and empty strings pass through. For
     * example, the tests build ("g", "a", "1.0.0", "My API", "api.raml", "raml"), which gives
     * asset "a" version "1.0.0" whose main file is api.raml.
     */
    public AssetsPOSTBody(String groupId, String assetId, String version, String name, String main, String classifier) {
        this.groupId = groupId;
        this.assetId = assetId;
        this.version = version;
        this.name = name;
        this.main = main;
        this.classifier = classifier;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getClassifier() {
        return classifier;
    }
}
