/*
 * Callback notified when a message flow editor's input changes.
 */
package org.mule.tooling.messageflow.editor;

public interface IMessageFlowEditorListener {

	void inputChanged();
}
