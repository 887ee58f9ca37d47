package org.mule.tooling.ui.widgets;

/**
 * Reports one error and one warning and tells listeners when the shown status is updated.
 */
public interface IMessageLogger {

    public void showErrorMessage(String errorMessage);

    public void showWarningMessage(String warningMessage);

    public void clearWarningMessage();

    public void hideMessage();

    public String getText();

    public String getErrorMessage();

    public void addStatusChangeListener(IMessageStatusChangedListener listener);

}
