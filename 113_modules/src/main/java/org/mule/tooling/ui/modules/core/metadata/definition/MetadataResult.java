package org.mule.tooling.ui.modules.core.metadata.definition;

import org.mule.common.metadata.MetaDataModel;

public class MetadataResult {

    private String type;
    private String key;
    private MetaDataModel model;
    private boolean inList;
    private String message;
    private boolean success;

    /**
     * Only the factories below build instances. Key and type start empty rather than null and the
     * collection flag starts false, so the getters return non-null strings until a setter is given
     * null.
     */
    private MetadataResult(MetaDataModel model, String message, boolean sucess) {
        this.model = model;
        this.message = message;
        this.success = sucess;
        this.inList = false;

        this.key = "";
        this.type = "";
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MetaDataModel getModel() {
        return model;
    }

    public void setModel(MetaDataModel model) {
        this.model = model;
    }

    public static MetadataResult createSuccessful() {
        return new MetadataResult(null, null, true);
    }

    public static MetadataResult create(MetaDataModel model) {
        return new MetadataResult(model, null, true);
    }

    /**
     * A message always marks a failure. A bare null argument matches both create overloads, so it
     * needs a cast to compile.
     */
    public static MetadataResult create(String message) {
        return new MetadataResult(null, message, false);
    }

    public boolean requiredCollection() {
        return inList;
    }

    public void setRequiredCollection(boolean requiredCollection) {
        this.inList = requiredCollection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
