/*
 * Event-bus handler with callbacks before and after a project's runtime version changes, each
 * given the old and new version strings.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleRuntimeChangedListener extends IEventHandler {

	void beforeChanging(String oldVersion, String newVersion, IMuleProject muleProject);
	void afterChanging(String oldVersion, String newVersion, IMuleProject muleProject);

}
