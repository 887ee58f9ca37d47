/*
 * Handler contract for ON_INPUT_LIVE_DATA_UPDATED, receiving a metadata event selector and a
 * DataWeaveValue from InputLiveDataUpdatedEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.IEventHandler;
import org.mule.weave.v2.runtime.DataWeaveValue;

public interface IInputLiveDataUpdated extends IEventHandler {
    
    void onInputLiveDataUpdated(IMetadataEventSelector selector, DataWeaveValue dataWeaveValue);

}
