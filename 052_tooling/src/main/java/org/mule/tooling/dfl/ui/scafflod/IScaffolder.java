package org.mule.tooling.dfl.ui.scafflod;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.dFL.Document;

public interface IScaffolder {

	/**
	 * The filter decides which fields appear. How configuration is used depends on the
	 * implementation.
	 */
	void scaffold(Document document, MetaDataModel metadataModel, Map<String, Object> configuration, IScaffoldingFilter filter);
}
