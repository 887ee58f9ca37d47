/*
 * Event-bus handler with one callback naming the project whose mflow changed.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IMuleMflowChangedListener extends IEventHandler {

	void onMuleMflowChanged(IMuleProject muleProject);

}
