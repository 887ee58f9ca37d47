/*
 * Gives the same regex-filter output as its parent, with the base missing-name check switched on.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex.global;

import org.mule.tooling.ui.modules.core.pattern.filter.regex.RegExXmlGenerator;

public class RegExGlobalXmlGenerator extends RegExXmlGenerator {

    @Override
    protected boolean mustCheckForMissingNameErrors() {
        return true;
    }
}
