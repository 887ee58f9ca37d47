/*
 * Labels IMetadataStructureElement items by their field's name and shows no image; other element
 * types fail the cast.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SimpleStructureTypesLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public String getText(Object element) {
        return ((IMetadataStructureElement)element).getField().getName();
    }
    
}
