/*
 * Event-bus handler contract with callbacks for when the current editor part changes or closes.
 */
package org.mule.tooling.core.event;

import org.eclipse.ui.IEditorPart;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IEditorPartChangedListener extends IEventHandler {

	void onCurrentEditorPartChanged(IEditorPart editorPart);
	void onCurrentEditorClosed();
}
