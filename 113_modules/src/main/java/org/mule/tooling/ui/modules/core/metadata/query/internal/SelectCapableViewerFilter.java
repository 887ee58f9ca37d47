/*
 * Lets a JFace viewer show only metadata structure elements whose field carries the DSQL select
 * property.
 */
package org.mule.tooling.ui.modules.core.metadata.query.internal;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.field.property.dsql.DsqlSelectMetaDataFieldProperty;
import org.mule.tooling.ui.modules.core.metadata.query.IMetadataStructureElement;

public class SelectCapableViewerFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Any other kind of object is rejected, and the parent element plays no part in the
        // decision.
        if (element instanceof IMetadataStructureElement) {
            final IMetadataStructureElement metadataStructureElement = (IMetadataStructureElement) element;
            final MetaDataField metaDataField = metadataStructureElement.getField();
            return metaDataField.hasProperty(DsqlSelectMetaDataFieldProperty.class);
        }
        return false;
    }
}
