/*
 * Event that carries an on-prem activation flag and a URL; the event bus files it under the
 * ON_ONPREM_CHANGED type, and dispatch passes both values to a handler's onCurrentUrlChanged.
 */
package org.mule.tooling.core.auth;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class OnPremStatusChanged implements IEvent<IOnPremStatusChanged> {

	private boolean activated;

	private String url;

	public OnPremStatusChanged(boolean activated, String url) {
		this.activated = activated;
		this.url = url;
	}

	@Override
	public EventType<IOnPremStatusChanged> getAssociatedType() {
		return AuthenticationEventTypes.ON_ONPREM_CHANGED;
	}

	@Override
	public void dispatch(IOnPremStatusChanged handler) {
		handler.onCurrentUrlChanged(activated, url);

	}

}
