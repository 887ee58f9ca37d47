/*
 * Handler called with no arguments when a custom page configuration changes.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface ICustomPageChangedListener extends IEventHandler {
    void configurationChanged();
}
