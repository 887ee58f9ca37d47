package org.mule.tooling.ui.modules.core.metadata.management;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;

/**
 * Internal model used to populate the metadata types tree
 */
public class MetadataTypeTreeNodeModel extends MetadataDefinitionConfiguration {

    /** The is deleteable. */
    private final boolean isDeleteable;

    /**
     * Instantiates a new metadata type tree node model.
     * 
     * @param type
     *            the type
     * @param key
     *            the key
     */
    public MetadataTypeTreeNodeModel(String type, String key) {
        // Short form: no metadata type, and the node is deletable.
        this(type, key, null, true);
    }

    /**
     * Instantiates a new metadata type tree node model.
     * 
     * @param type
     *            the type
     * @param key
     *            the key
     * @param model
     *            the model
     * @param isDeletable
     *            the is deletable
     */
    public MetadataTypeTreeNodeModel(String type, String key, MetadataType model, boolean isDeletable) {
        super(type, key, model);
        this.isDeleteable = isDeletable;
    }

    /**
     * Checks if is custom type.
     * 
     * @return true, if is custom type
     */
    public boolean isCustomType() {
        // A node is custom only when its module equals this marker. Because the constant is the
        // receiver, a null module gives false.
        return "#Custom Type#".equals(getModule());
    }

    /**
     * Checks if is deleteable.
     * 
     * @return true, if is deleteable
     */
    public boolean isDeleteable() {
        // Fixed at construction and never changed.
        return isDeleteable;
    }

}
