/*
 * Contract for a message area that shows error and warning text, reports it back, and accepts
 * status-change listeners.
 */
package org.mule.tooling.properties.widget;

public interface IMessageLogger {
	void showErrorMessage(String errorMessage);

	void showWarningMessage(String message);
    void clearWarningMessage();

    void hideMessage();

	String getText();

	String getErrorMessage();

	void addStatusChangeListener(IMessageStatusChangedListener propertiesEditorPage);
}
