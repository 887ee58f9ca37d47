/*
 * Holds an immutable status made of a validation time, a tooltip and an image. The factories map
 * an integer code or a kind to an instance. Subclasses use the protected constructor, which gets
 * the image by calling `getImagePath` while the object is still being constructed, so an override
 * must return its path without relying on the subclass's own fields.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ValidationWidgetStatus
{

    /**
     * Compared by `ValidationFeedback` to discard statuses that are older than the one shown.
     */
    private final long validationTime;
    private final String tooltip;
    private final Image image;

    private ValidationWidgetStatus(long validationTime, String tooltip, Image image)
    {
        this.validationTime = validationTime;
        this.tooltip = tooltip;
        this.image = image;
    }

    /**
     * For subclasses that name their icon through getImagePath.
     */
    protected ValidationWidgetStatus(long validationTime, String tooltip)
    {
        this.validationTime = validationTime;
        this.tooltip = tooltip;
        // `getImagePath` here is the overridable method, so the subclass's path is used, and its
        // fields are not yet initialized at this point.
        this.image = WidgetsImages.getImage(getImagePath());
    }

    /**
     * The icon path of a subclass; null for a status built with its image.
     */
    public String getImagePath()
    {
        return null;
    }


    public Image getImage()
    {
        return image;
    }

    public long getValidationTime()
    {
        return validationTime;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    public static ValidationWidgetStatus create(int status, long validationTime, String tooltip)
    {
        // Status codes: 1 info, 0 success, 2 help; anything else is an error.
        if (status == 1)
        {
            return createInfo(validationTime, tooltip);
        }

        if (status == 0)
        {
            return new SuccessStatus(validationTime, tooltip);
        }

        if (status == 2)
        {
            // Code 2 uses the base class with the `VALIDATION_WARNING` image.
            return new ValidationWidgetStatus(validationTime, tooltip, WidgetsImages.getImage(WidgetsImages.VALIDATION_WARNING));
        }

        return createError(validationTime, tooltip);
    }

    public static ValidationWidgetStatus createInfo(long validationTime, String tooltip)
    {
        // Takes the info image from the workbench's shared images, so the workbench must be
        // running.
        return new ValidationWidgetStatus(validationTime, tooltip, PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK));
    }

    public static ValidationWidgetStatus createError(long validationTime, String tooltip)
    {
        return new ErrorStatus(validationTime, tooltip);
    }
}
