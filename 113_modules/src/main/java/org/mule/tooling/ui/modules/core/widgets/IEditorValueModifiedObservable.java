/*
 * Lets an IEditorValueModifiedListener be registered so that it receives valueModified callbacks.
 */
package org.mule.tooling.ui.modules.core.widgets;

public interface IEditorValueModifiedObservable {
	public void addModificationListener(IEditorValueModifiedListener listener);
}
