/*
 * Callback with no arguments, so handlers receive no proxy settings from it.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IProxyConfigurationChangedListener extends IEventHandler {

	public void onProxyConfigurationChanged();

}
