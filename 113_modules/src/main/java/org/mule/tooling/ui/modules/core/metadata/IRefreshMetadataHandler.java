package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.GlobalElement;

/**
 * Refreshes the metadata that depends on a global element configuration.
 */
public interface IRefreshMetadataHandler {

	/**
	 * Refreshes the metadata of the project that depends on the given global element.
	 */
	void refreshMetadataFor(IMuleProject muleProject, GlobalElement globalElement);
}
