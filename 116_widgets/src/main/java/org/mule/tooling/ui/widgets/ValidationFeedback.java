/*
 * Shows a validation status as an image label with a tooltip, and drops any status whose
 * validation time is earlier than the one already shown. It starts with an empty info status at
 * time -1, so a status timed 0 or later will replace it.
 */
package org.mule.tooling.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ValidationFeedback
{
    private final Label img;
    private ValidationWidgetStatus status;

    public ValidationFeedback(Composite parent)
    {
        this.img = createImageLabel(parent);
        setStatus(ValidationWidgetStatus.createInfo(-1, ""));
    }

    /**
     * Called from the constructor before any status is set, so an override must not depend on this
     * object's fields.
     */
    protected Label createImageLabel(Composite parent)
    {
        return new Label(parent, SWT.NONE);
    }

    public Control getControl()
    {
        return img;
    }

    public void setStatus(ValidationWidgetStatus status)
    {
        // After the label is disposed, every update is ignored.
        if(img.isDisposed() || isOldStatus(status))
        {
            return;
        }
        this.status = status;
        img.setToolTipText(status.getTooltip());
        img.setImage(status.getImage());
    }

    private boolean isOldStatus(ValidationWidgetStatus status)
    {
        // A status validated before the current one is ignored.
        if(this.status == null)
        {
            return false;
        }
        // Equal times count as newer, so a status with the same time replaces the current one.
        // With a current time of 5, an incoming 4 is ignored and an incoming 5 is applied.
        if(this.status.getValidationTime()> status.getValidationTime())
        {
            return true;
        }
        return false;
    }


}
