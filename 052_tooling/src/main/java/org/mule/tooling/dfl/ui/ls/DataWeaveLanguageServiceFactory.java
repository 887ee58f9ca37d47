/*
 * Registers the DataWeaveLanguageService as a per-project component: type() is the class used for
 * lookup, and create() builds the service for the project on the core plugin's shared event bus.
 */
package org.mule.tooling.dfl.ui.ls;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class DataWeaveLanguageServiceFactory implements IMuleProjectComponentFactory {

	@Override
	public Class<? extends IMuleProjectComponent> type() {
		return DataWeaveLanguageService.class;
	}

	@Override
	public IMuleProjectComponent create(IMuleProject muleProject) {
		return new DataWeaveLanguageService(muleProject, MuleCorePlugin.getEventBus());
	}

}
