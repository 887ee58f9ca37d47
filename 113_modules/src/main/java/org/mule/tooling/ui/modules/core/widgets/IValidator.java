/*
 * Declares validation of an Object value, given an AttributeContext and an AttributeHelper, with a
 * String result.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public interface IValidator {
	public String validate(Object value,AttributeContext context,AttributeHelper atr);
}
