package org.mule.tooling.ui.widgets;

/**
 * Passed-validation status; ValidationWidgetStatus.create returns it when success is true.
 */
public class SuccessStatus extends ValidationWidgetStatus {

    public SuccessStatus(long validationTime, String tooltip) {
        super(validationTime, tooltip);
    }

    @Override
    public String getImagePath() {
        return WidgetsImages.VALIDATION_SUCCESS;
    }
}
