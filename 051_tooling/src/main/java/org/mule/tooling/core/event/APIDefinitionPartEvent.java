/*
 * Carries a Mule project and, when dispatched under ON_API_DEFINITION_PART_SCAFFOLD_RESOLVED,
 * calls each listener's onAPIDefinitionPartFinished with that project.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class APIDefinitionPartEvent implements IEvent<IAPIDefinitionPartEventListener>{

	private IMuleProject muleProject;

	public APIDefinitionPartEvent(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}
			
	@Override
	public void dispatch(IAPIDefinitionPartEventListener handler) {
		handler.onAPIDefinitionPartFinished(muleProject);
	}

	@Override
	public EventType<IAPIDefinitionPartEventListener> getAssociatedType() {
		return CoreEventTypes.ON_API_DEFINITION_PART_SCAFFOLD_RESOLVED;
	}
}
