/*
 * Adds writer options to the generic header. After the inherited header is built, an output
 * directive for the model's output module is built on it, and each configuration entry is added to
 * that directive as an option.
 */
package org.mule.tooling.dfl.ui.scafflod;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.OutputDirective;

public class CSVScaffolder extends GenericScaffolder {

	@Override
	protected Header scaffoldHeader(MetaDataModel metadataModel, Body body,
			Map<String, Object> configuration) {
		Header scaffoldHeader = super.scaffoldHeader(metadataModel, body, configuration);
		OutputDirective buildOutputDirective = ScaffoldingHelper.buildOutputDirective(scaffoldHeader, getOutputType(metadataModel));
		// Options are added in the map's iteration order, and an empty configuration adds none.
		for (Map.Entry<String, Object> entry : configuration.entrySet()) {
			ScaffoldingHelper.addOption(buildOutputDirective, entry.getKey(), entry.getValue());
		}
		return scaffoldHeader;
	}

}
