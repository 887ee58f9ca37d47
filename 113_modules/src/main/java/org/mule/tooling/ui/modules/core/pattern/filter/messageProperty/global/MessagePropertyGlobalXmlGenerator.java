/*
 * Behaves like MessagePropertyXmlGenerator except that it answers true when asked
 * mustCheckForMissingNameErrors.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty.global;

import org.mule.tooling.ui.modules.core.pattern.filter.messageProperty.MessagePropertyXmlGenerator;

public class MessagePropertyGlobalXmlGenerator extends MessagePropertyXmlGenerator {

    @Override
    protected boolean mustCheckForMissingNameErrors() {
        return true;
    }

}
