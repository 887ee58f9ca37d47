/*
 * Holds a metadata event selector and a DataWeaveValue, and on dispatch passes both, in that
 * order, to an IInputLiveDataUpdated handler under ON_INPUT_LIVE_DATA_UPDATED.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;
import org.mule.weave.v2.runtime.DataWeaveValue;

public class InputLiveDataUpdatedEvent implements IEvent<IInputLiveDataUpdated> {
    
    private IMetadataEventSelector selector;
    private DataWeaveValue value;

    public InputLiveDataUpdatedEvent(IMetadataEventSelector selector, DataWeaveValue value) {
        this.selector = selector;
        this.value = value;
    }

    public EventType<IInputLiveDataUpdated> getAssociatedType() {
        return MessageTransformerEventTypes.ON_INPUT_LIVE_DATA_UPDATED;
    }

    @Override
    public void dispatch(IInputLiveDataUpdated handler) {
        // Argument order matches the handler signature, selector first, then value; neither is
        // checked for null before the call.
        handler.onInputLiveDataUpdated(selector, value);
    }
}
