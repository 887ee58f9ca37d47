/*
 * Event with no data; dispatching it calls onEditorSaved on the handler passed in.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class EditorSavedEvent  implements IEvent<IEditorSaved> {
	public EventType<IEditorSaved> getAssociatedType() {
		// Same shared constant for every instance.
		return MessageTransformerEventTypes.ON_EDITOR_SAVED;
	}
	@Override
	public void dispatch(IEditorSaved handler) {
		handler.onEditorSaved();
	}
}
