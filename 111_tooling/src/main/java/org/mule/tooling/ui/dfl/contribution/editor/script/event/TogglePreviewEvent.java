/*
 * Event with no data; dispatching it calls onClickPreview on the handler, under the
 * ON_CLICK_PREVIEW type.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class TogglePreviewEvent implements IEvent<ITogglePreviewHandler> {
	public EventType<ITogglePreviewHandler> getAssociatedType() {
		// Same shared constant for every instance.
		return MessageTransformerEventTypes.ON_CLICK_PREVIEW;
	}

	@Override
	public void dispatch(ITogglePreviewHandler handler){
		handler.onClickPreview();
	}
}
