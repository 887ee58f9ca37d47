package org.mule.tooling.ui.modules.core.metadata.definition;

import org.mule.common.metadata.MetaDataModel;
import org.mule.metadata.api.model.MetadataType;

/**
 * What a metadata definition editor gives: a type (a {@link MetadataType}, or for the older editors a
 * {@link MetaDataModel}) under a module and a key, or the message that tells why none could be made. The
 * collection flag (isCollection, requiredCollection) says whether the type is wrapped in an array.
 */
public class MetadataResult {

    private String type;
    private String key;
    private MetaDataModel model;
    private MetadataType metadataType;
    private String module;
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
        this.module = "";
    }

    /** A valid result without a type yet. */
    public static MetadataResult createEmpty() {
        return createSuccessful();
    }

    public static MetadataResult from(MetadataType metadataType) {
        MetadataResult result = createSuccessful();
        result.setMetadataType(metadataType);
        return result;
    }

    /** A failure with the given message. */
    public static MetadataResult from(String message) {
        return create(message);
    }

    public boolean isValid() {
        return isSuccessful();
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isCollection() {
        return requiredCollection();
    }

    public void setIsCollection(boolean collection) {
        setRequiredCollection(collection);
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
