/*
 * Registers the DataWeaveJarIndexer as a per-project component: type() names the class the project
 * looks the component up by, and create() builds one indexer for the given project, wired to the
 * core plugin's shared event bus.
 */
package org.mule.tooling.dfl.ui.ls;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectComponent;
import org.mule.tooling.core.model.IMuleProjectComponentFactory;

public class DataWeaveJarIndexerServiceFactory implements IMuleProjectComponentFactory {

	@Override
	public Class<? extends IMuleProjectComponent> type() {
		return DataWeaveJarIndexer.class;
	}

	@Override
	public IMuleProjectComponent create(IMuleProject muleProject) {
		return new DataWeaveJarIndexer(muleProject, MuleCorePlugin.getEventBus());
	}

}
