/*
 * Loads localized strings from the widgets messages bundle into public static fields named after
 * their keys, when the class is first loaded.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "org.mule.tooling.ui.modules.core.widgets.messages";
    public static String FlowMuleElement_InvalidFlowProcessingStrategyMessage;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
