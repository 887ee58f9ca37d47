/*
 * Shows a combo entry as its label text, with no image.
 */
package org.mule.tooling.ui.dfl.contribution.editor.configuration;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public class MetaDataModelComboElementLabelProvider extends BaseLabelProvider implements ILabelProvider {

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public String getText(Object element) {
        // Any element that is not a MetaDataModelComboElement makes this cast throw
        // ClassCastException.
        MetaDataModelComboElement comboElement = (MetaDataModelComboElement) element;
        return comboElement.getLabel();
    }

}
