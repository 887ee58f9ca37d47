/*
 * Callback that DefaultModulesLoadedEvent.dispatch invokes with the server definition the event
 * carries.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface DefaultModulesLoadedEventListener extends IEventHandler {

	void onDefaultModulesLoaded(IServerDefinition serverDefinition);

}
