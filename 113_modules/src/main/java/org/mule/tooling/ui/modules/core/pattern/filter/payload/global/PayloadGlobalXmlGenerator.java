/*
 * Same as PayloadXmlGenerator except that it answers true to mustCheckForMissingNameErrors.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload.global;

import org.mule.tooling.ui.modules.core.pattern.filter.payload.PayloadXmlGenerator;

public class PayloadGlobalXmlGenerator extends PayloadXmlGenerator {

	@Override
	protected boolean mustCheckForMissingNameErrors() {
		return true;
	}

}
