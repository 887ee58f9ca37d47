/*
 * Accepts any value EnumValidator accepts or any "${...}" placeholder; otherwise it extends the
 * parent's message with "or a property.".
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class EnumOrPropertyValidator extends EnumValidator {

	@Override
	public String validate(Object value, AttributeContext context,
			AttributeHelper helper) {
		String defaultMessage = super.validate(value, context, helper);
		if (defaultMessage == null) {
			return null;
		}
		// This is reached only when the parent rejected the value.
		String stringValue = value.toString();
		if (stringValue.startsWith("${") && stringValue.endsWith("}")) {
			return null;
		}
		return defaultMessage + " or a property.";
	}

}
