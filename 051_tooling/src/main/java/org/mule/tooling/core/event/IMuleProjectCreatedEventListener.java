/*
 * Event-bus handler called with the newly created project as its only argument.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleProjectCreatedEventListener extends IEventHandler {

    void onProjectCreated(IMuleProject p);
}
