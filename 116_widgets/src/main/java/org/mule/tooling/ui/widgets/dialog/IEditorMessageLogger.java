/*
 * Reports error, warning or ok states for an owner, each keyed by an integer message id.
 */
package org.mule.tooling.ui.widgets.dialog;

public interface IEditorMessageLogger {

	void errorMessage(Object owner, String logMessage, int messageId);

	void warningMessage(Object owner, String logMessage, int messageId);

	void okMessage(Object owner, int messageId);

}
