/*
 * Interface for supplying the attribute category an attributes property page belongs to.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;

public interface AttributeCategoryProvider {
	AttributeCategory getAttributeCategory(AttributesPropertyPage page);
}
