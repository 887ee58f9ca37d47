/*
 * Click callback that maps the current dynamic-structure element to the element returned.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;

public interface IDynamicStructureClickHandler {
    DynamicStructureElement click(DynamicStructureElement current, AttributesPropertyPage page, DynamicStructureHelper helper);
}
