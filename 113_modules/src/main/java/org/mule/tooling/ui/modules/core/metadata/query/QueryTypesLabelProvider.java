/*
 * Labels MetaDataKey elements in JFace viewers with text that MetadataHelpers picks according to
 * the configured display mode, and shows no image.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.mule.common.metadata.MetaDataKey;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataKeyDisplay;

public class QueryTypesLabelProvider extends LabelProvider {

    private MetadataKeyDisplay displayType;

    public QueryTypesLabelProvider(MetadataKeyDisplay displayType) {
        this.displayType = displayType;
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public String getText(Object element) {
        // Every element must be a MetaDataKey; any other type fails the cast with a
        // ClassCastException.
        return MetadataHelpers.getMetadataKeyDisplayName((MetaDataKey)element, displayType);
    }
    
}
