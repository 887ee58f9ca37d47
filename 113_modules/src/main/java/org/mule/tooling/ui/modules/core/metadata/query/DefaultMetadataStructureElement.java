package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.Objects;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

/**
 * A field of the selected type's structure in the query editor, with the element it is nested in (null at the
 * top). Two elements are equal when they name the same field under equal parents, so a selection rebuilt from
 * a parsed query finds the element the viewer shows; they sort by name, before the empty element.
 */
public class DefaultMetadataStructureElement implements IMetadataStructureElement, Comparable<IMetadataStructureElement> {

    private final MetaDataField field;
    private final IMetadataStructureElement parentElement;

    public DefaultMetadataStructureElement(MetaDataField field) {
        this(field, null);
    }

    public DefaultMetadataStructureElement(MetaDataField field, IMetadataStructureElement parentElement) {
        this.field = field;
        this.parentElement = parentElement;
    }

    @Override
    public MetaDataField getField() {
        return field;
    }

    @Override
    public IMetadataStructureElement getParentElement() {
        return parentElement;
    }

    @Override
    public MetaDataModel getMetaDataModel() {
        return field.getMetaDataModel();
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public int compareTo(IMetadataStructureElement other) {
        if (other instanceof EmptyMetadataStructureElement) {
            return -1;
        }
        return getName().compareTo(other.getName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DefaultMetadataStructureElement
            && Objects.equals(getName(), ((DefaultMetadataStructureElement) other).getName())
            && Objects.equals(parentElement, ((DefaultMetadataStructureElement) other).parentElement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), parentElement);
    }

    @Override
    public String toString() {
        return getName();
    }
}
