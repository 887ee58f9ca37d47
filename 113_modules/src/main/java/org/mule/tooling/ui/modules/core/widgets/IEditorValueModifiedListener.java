/*
 * Callback contract that receives the new String value when an editor's value is modified.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IEditorValueModifiedListener {
	public void valueModified(String newValue);
}
