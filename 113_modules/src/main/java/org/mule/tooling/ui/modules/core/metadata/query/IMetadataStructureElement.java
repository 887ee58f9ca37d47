/*
 * Contract for entries in a metadata field tree: each entry exposes its field, parent, model and
 * name. `EMPTY_ELEMENT` is a shared placeholder entry whose field is `DUMMY_FIELD`, a nameless
 * String-typed field carrying the select, order and where dsql properties.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.Arrays;

import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.field.property.dsql.DsqlOrderMetaDataFieldProperty;
import org.mule.common.metadata.field.property.dsql.DsqlSelectMetaDataFieldProperty;
import org.mule.common.metadata.field.property.dsql.DsqlWhereMetaDataFieldProperty;

public interface IMetadataStructureElement {

    /**
     * Shared instance, so code can compare against it by reference.
     */
    public static final IMetadataStructureElement EMPTY_ELEMENT = new EmptyMetadataStructureElement();
    public static final MetaDataField DUMMY_FIELD = new DummyMetaDataField();

    MetaDataField getField();

    IMetadataStructureElement   getParentElement();

    public MetaDataModel getMetaDataModel();

    public String getName();

    /**
     * @see IMetadataStructureElement#EMPTY_ELEMENT
     */
    public static class EmptyMetadataStructureElement implements IMetadataStructureElement, Comparable<IMetadataStructureElement> {

        public EmptyMetadataStructureElement() {
        }

        @Override
        @Deprecated
        public String getName() {
            // Always an empty name.
            return "";
        }

        @Override
        @Deprecated
        public MetaDataModel getMetaDataModel() {
            // Always returns null, so callers reading the model of the empty element must handle
            // null.
            return null;
        }

        @Override
        public MetaDataField getField() {
            // Returns the shared dummy field instead of null, so `getField()` callers need no null
            // check.
            return DUMMY_FIELD;
        }

        @Override
        public IMetadataStructureElement  getParentElement() {
            // Has no parent, so it acts as a root.
            return null;
        }

        @Override
        public int compareTo(IMetadataStructureElement other) {
            // Always reports itself greater, so when it is the receiver of the comparison it sorts
            // after any other element.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Used for {@link IMetadataStructureElement#DUMMY_FIELD}
     */
    public static class DummyMetaDataField extends DefaultMetaDataField {

        public DummyMetaDataField() {
            // Empty name, a model built from `String`, and all three dsql field properties
            // attached.
            super("", new DefaultPojoMetaDataModel(String.class), Arrays.asList(new MetaDataFieldProperty[] { new DsqlSelectMetaDataFieldProperty(),
                    new DsqlOrderMetaDataFieldProperty(), new DsqlWhereMetaDataFieldProperty() }));
        }
    }

}
