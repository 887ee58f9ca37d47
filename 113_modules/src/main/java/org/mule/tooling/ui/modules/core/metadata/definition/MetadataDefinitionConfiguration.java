/*
 * Holds the settings of one metadata table row: the row type id, the module and key that name a
 * type, an optional resolved MetadataType, a collection flag and, for variables rows, the variable
 * name. MessageRowType fills these from an enricher and reads them back to build type refs.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import com.google.common.base.Strings;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentConfiguration;

public class MetadataDefinitionConfiguration implements DynamicContentConfiguration {

    private String id;
    private String module;
    private String key;
    private MetadataType metadataType;
    /**
     * Defaults to false and is only set true when a collection ref is loaded or the user chooses
     * it.
     */
    private boolean collection;
    private String variableName;

    public MetadataDefinitionConfiguration() {
    }

    /**
     * Leaves the id, collection flag and variable name at their defaults and the metadata type
     * null.
     */
    public MetadataDefinitionConfiguration(String module, String key) {
        this(module, key, null);
    }

    public MetadataDefinitionConfiguration(String module, String key, MetadataType metadataType) {
        this.module = module;
        this.key = key;
        this.metadataType = metadataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public String getVariableName() {
        // Never returns null: the field is null on a new instance, yet this getter still yields
        // "", so StringUtils blank checks treat it as no variable.
        return Strings.nullToEmpty(variableName);
    }

    public void setVariableName(String variableName) {
        this.variableName = Strings.nullToEmpty(variableName);
    }
}
