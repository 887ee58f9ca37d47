/*
 * Handler callback that EditorSavedEvent invokes, with no arguments, on dispatch.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IEditorSaved extends IEventHandler{
	public void onEditorSaved();
}
