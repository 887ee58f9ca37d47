/*
 * Checks that an attribute value matches one of the helper's enum options, returning null when it
 * is valid and otherwise a message that lists every option value.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class EnumValidator implements IValidator {

	@Override
	public String validate(Object value, AttributeContext context,
			AttributeHelper helper) {
		// The cast requires the helper to be an EnumHelper.
		Collection<EnumOption> options = ((EnumHelper) helper).getOptions();
		StringBuilder possibleEnumValuesDescription = new StringBuilder(
				"Value should be one of the following: ");
		String stringValue = value.toString();
		// Blank values pass for attributes that are not required, and an empty option list accepts
		// any value.
		if (!helper.isRequired() && StringUtils.isBlank(stringValue)) {
			return null;
		}
		if (options.isEmpty()) {
			return null;
		}
		// Property placeholders always pass; expressions pass only when the helper supports them,
		// because && binds tighter than ||.
		if 	(helper.isSupportsExpressions() && ExpressionUtils.isExpression(stringValue) ||
				 ExpressionUtils.isPropertyPlaceholder(stringValue)) {
			return null;
		}
		// i tracks the position so that no comma follows the last value; for example, options a
		// and b give "Value should be one of the following: a, b".
		int i = 0;
		for (EnumOption option : options) {
			if (option.value.equals(stringValue)) {
				return null;
			} else {
				possibleEnumValuesDescription.append(option.value);
				if (i != options.size() - 1) {
					possibleEnumValuesDescription.append(", ");
				}
			}
			i++;
		}
		return possibleEnumValuesDescription.toString();
	}

}
