/*
 * JFace action that supplies the refresh icon, its tooltip and a greyed variant. The greyed
 * variant is derived from the normal icon with SWT.IMAGE_DISABLE on first request.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.mule.tooling.ui.modules.core.ModulesUICoreImages;

public class RefreshTypesButton extends Action {

    /**
     * Static, so the greyed descriptor built on first request is shared by every instance.
     */
    private static ImageDescriptor desabledImageDescriptor;

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ModulesUICoreImages.getImageDescriptor("/icons/refresh_types.gif");
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        if (desabledImageDescriptor == null) {
            desabledImageDescriptor = ImageDescriptor.createWithFlags(getImageDescriptor(), SWT.IMAGE_DISABLE);
        }
        return desabledImageDescriptor;
    }

    @Override
    public String getToolTipText() {
        return "Forces a refresh of the values list for this operation";
    }

}
