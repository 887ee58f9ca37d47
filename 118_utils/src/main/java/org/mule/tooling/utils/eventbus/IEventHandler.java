/*
 * Empty marker interface bounding handler types in events, event types and buses.
 */
package org.mule.tooling.utils.eventbus;

public interface IEventHandler {
	
}
