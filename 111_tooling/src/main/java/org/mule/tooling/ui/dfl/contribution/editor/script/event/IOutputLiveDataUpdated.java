/*
 * No-argument handler contract dispatched by OutputLiveDataUpdatedEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IOutputLiveDataUpdated extends IEventHandler {

    void onOutputLiveDataUpdated();

}
