/*
 * Factory that pairs the MetadataTypesManager component type with a project: type() reports the
 * class it produces, and create() builds a new manager for the given project.
 */
package org.mule.tooling.metadata.cache;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class MetadataTypesManagerComponentFactory implements IMuleProjectComponentFactory {

	@Override
	public Class<? extends IMuleProjectComponent> type() {
		return MetadataTypesManager.class;
	}

	@Override
	public IMuleProjectComponent create(IMuleProject project) {
		return new MetadataTypesManager(project);
	}

}
