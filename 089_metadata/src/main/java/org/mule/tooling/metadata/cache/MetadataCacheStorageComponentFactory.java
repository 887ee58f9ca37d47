/*
 * Plugs the metadata cache storage into the project component mechanism: type names the component
 * class, and create builds one for the given project.
 */
package org.mule.tooling.metadata.cache;

import org.mule.tooling.client.metadata.MetadataCacheStorageComponent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

/**
 * Registers the project's metadata cache storage as a project component.
 */
public class MetadataCacheStorageComponentFactory implements IMuleProjectComponentFactory {

	@Override
	public Class<? extends IMuleProjectComponent> type() {
		return MetadataCacheStorageComponent.class;
	}

	@Override
	public IMuleProjectComponent create(IMuleProject project) {
		// Each call makes a new storage component bound to that project.
		return new MetadataCacheStorageComponent(project);
	}

}
