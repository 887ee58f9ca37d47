package org.mule.tooling.ui.modules.core.pattern.filter.custom.global;

import org.mule.tooling.ui.modules.core.pattern.filter.custom.CustomXmlGenerator;

/**
 * The XML generator for a 'custom-filter' element, which is a global custom
 * filter.
 * 
 */
public class CustomGlobalXmlGenerator extends CustomXmlGenerator {

	// Override.
	protected boolean mustCheckForMissingNameErrors() {
		// A global filter must carry a name, so a missing one is reported.
		return true;
	}

}
