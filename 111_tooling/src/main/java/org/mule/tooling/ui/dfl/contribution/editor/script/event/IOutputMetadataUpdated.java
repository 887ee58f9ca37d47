/*
 * No-argument handler contract dispatched by OutputMetadataUpdatedEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IOutputMetadataUpdated extends IEventHandler {
    
    void onOutputMetadataUpdated();

}
