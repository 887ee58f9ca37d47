package org.mule.tooling.ui.modules.core.pattern.filter.exception.global;

import org.mule.tooling.ui.modules.core.pattern.filter.exception.ExceptionXmlGenerator;

/**
 * The XML generator for a global 'exception-type-filter' element.
 *
 */
public class ExceptionGlobalXmlGenerator extends ExceptionXmlGenerator {
	
	// Override.
	protected boolean mustCheckForMissingNameErrors() {
		// Global filters must be named, so missing-name errors are checked.
		return true;
	}

}
