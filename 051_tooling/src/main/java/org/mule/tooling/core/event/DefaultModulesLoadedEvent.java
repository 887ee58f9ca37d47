/*
 * Carries one server definition through the event bus: the factory builds the event,
 * getAssociatedType selects listeners of the default-modules-loaded type, and dispatch passes the
 * definition to each of them.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class DefaultModulesLoadedEvent implements IEvent<DefaultModulesLoadedEventListener> {

	private IServerDefinition serverDefinition;

	public static DefaultModulesLoadedEvent newDefaultModulesLoadedEvent(IServerDefinition serverDefinition) {
		return new DefaultModulesLoadedEvent(serverDefinition);
	}

	private DefaultModulesLoadedEvent(IServerDefinition serverDefinition) {
		this.serverDefinition = serverDefinition;
	}

	public EventType<DefaultModulesLoadedEventListener> getAssociatedType() {
		return CoreEventTypes.DEFAULT_SERVER_MODULES_LOADED;
	}

	@Override
	public void dispatch(DefaultModulesLoadedEventListener handler) {
		// The definition is passed as stored, so a null given to the factory reaches the handler
		// as null.
		handler.onDefaultModulesLoaded(serverDefinition);
	}

}
