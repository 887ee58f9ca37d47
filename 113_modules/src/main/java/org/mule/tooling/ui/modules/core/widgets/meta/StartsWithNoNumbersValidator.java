/*
 * Adds one rule after the inherited check. If that check passes, a value whose first character is
 * a digit is rejected with a message naming the attribute's caption.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class StartsWithNoNumbersValidator extends EmptyExpressionCheckValidator {

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		String validationMessage = super.validate(value, context, helper);
		String attributeLabel = helper.getCaption();
		// The digit test runs only when the inherited check found no error. The value is cast to
		// String.
		if (validationMessage == null) {
			if (Character.isDigit(((String) value).charAt(0))) {
				validationMessage = "The " + attributeLabel + "'s value cannot start with numbers";
			}
		}
		return validationMessage;
	}

}
