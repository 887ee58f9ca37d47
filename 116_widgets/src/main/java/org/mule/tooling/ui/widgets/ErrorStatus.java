package org.mule.tooling.ui.widgets;

/**
 * Failed-validation status; ValidationWidgetStatus.create returns it for an error status code.
 */
public class ErrorStatus extends ValidationWidgetStatus {

    public ErrorStatus(long validationTime, String tooltip) {
        super(validationTime, tooltip);
    }

    @Override
    public String getImagePath() {
        return WidgetsImages.VALIDATION_ERROR;
    }
}
