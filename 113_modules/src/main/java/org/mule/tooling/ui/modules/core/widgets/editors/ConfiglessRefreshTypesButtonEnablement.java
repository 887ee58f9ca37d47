/*
 * Keeps the configless refresh button enabled at all times, whatever the attribute or page.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ConfiglessRefreshTypesButtonEnablement implements IButtonEnablement {

    @Override
    public boolean isEnabled(AttributeHelper attributeHelper, AttributesPropertyPage parentPage) {
        return true;
    }

};
