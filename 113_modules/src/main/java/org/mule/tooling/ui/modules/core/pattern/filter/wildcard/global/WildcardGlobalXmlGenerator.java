/*
 * Reuses the wildcard filter XML generation unchanged, except that it turns on the check for a
 * missing name.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard.global;

import org.mule.tooling.ui.modules.core.pattern.filter.wildcard.WildcardXmlGenerator;

public class WildcardGlobalXmlGenerator extends WildcardXmlGenerator {

    @Override
    protected boolean mustCheckForMissingNameErrors() {
        return true;
    }
}
