/*
 * Factory that pairs the CustomMetadataAssistantService component type with a Mule project: type()
 * reports the produced class and create() builds the service for that project.
 */
package org.mule.tooling.metadata.custom.metadata.assistant;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class CustomMetadataAssistantFactory implements IMuleProjectComponentFactory{

	@Override
	public Class<? extends IMuleProjectComponent> type() {
		return CustomMetadataAssistantService.class;
	}

	@Override
	public IMuleProjectComponent create(IMuleProject muleProject) {
		// Each call returns a new service; nothing is cached here.
		return new CustomMetadataAssistantService(muleProject);
	}
}
