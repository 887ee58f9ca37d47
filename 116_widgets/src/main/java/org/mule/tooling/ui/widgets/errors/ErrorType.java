/*
 * Gives each of the two severity levels an icon, both as a ready Image and as an ImageDescriptor.
 * Each constant overrides both abstract methods with the same bundle-relative path, so the two
 * forms always show the same picture.
 */
package org.mule.tooling.ui.widgets.errors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.widgets.WidgetsImages;

public enum ErrorType {
    ERROR {
        @Override
        public Image getImage() {
            return WidgetsImages.getImage("icons/errors/error.png");
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return WidgetsImages.getImageDescriptor("icons/errors/error.png");
        }
    },
    WARNING {
        @Override
        public Image getImage() {
            return WidgetsImages.getImage("icons/errors/warning.png");
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return WidgetsImages.getImageDescriptor("icons/errors/warning.png");
        }
    };


    /**
     * Abstract, so any new constant must supply its icon in both forms, using one path for the
     * pair.
     */
    public abstract Image getImage();

    public abstract ImageDescriptor getImageDescriptor();

}
