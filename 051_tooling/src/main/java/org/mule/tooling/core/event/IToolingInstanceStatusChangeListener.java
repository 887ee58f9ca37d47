/*
 * No-argument callback that signals a tooling instance status change without giving the new
 * status.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IToolingInstanceStatusChangeListener extends IEventHandler {

	void onToolingInstanceStatusChange();

}
