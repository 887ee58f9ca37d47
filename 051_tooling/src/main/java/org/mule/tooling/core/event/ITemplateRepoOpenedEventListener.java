/*
 * Event-bus handler that receives the location string of an opened template repository.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ITemplateRepoOpenedEventListener extends IEventHandler {

    void onTemplateRepoOpened(String location);

}
