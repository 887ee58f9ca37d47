/*
 * Callback pair invoked around saving a message flow editor.
 */
package org.mule.tooling.messageflow.editor;

public interface IMessageFlowEditorSavedListener {

	void onBeforeSave();

	void onAfterSave();

}
