/*
 * Event that stores one ToogleActionType at construction and hands it to onModeChanged when
 * dispatched.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleActionType;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ToggleModeEvent implements IEvent<IToggleModeHandler> {
	/**
	 * Set only by the constructor, unchecked, so a null passes through to the handler.
	 */
	private ToogleActionType toogleType;

	public ToggleModeEvent(ToogleActionType checked) {
		toogleType = checked;
	}

	public EventType<IToggleModeHandler> getAssociatedType() {
		return MessageTransformerEventTypes.ON_TOOGLE_MODE;
	}

	@Override
	public void dispatch(IToggleModeHandler handler) {
		handler.onModeChanged(toogleType);
	}
}
