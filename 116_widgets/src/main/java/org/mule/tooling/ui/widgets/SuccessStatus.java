package org.mule.tooling.ui.widgets;

/**
 * Passed-validation status; ValidationWidgetStatus.create returns it for status code 0.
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
