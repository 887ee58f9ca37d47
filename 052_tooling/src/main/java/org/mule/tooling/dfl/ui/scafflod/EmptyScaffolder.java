/*
 * A scaffolder that does nothing: the document, model, configuration and filter are all ignored,
 * so the document is not touched.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.dFL.Document;

public class EmptyScaffolder implements IScaffolder {

	@Override
	public void scaffold(Document document, MetaDataModel metadataModel, Map<String, Object> configuration, IScaffoldingFilter filter) {
	}

}
