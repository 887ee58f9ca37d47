/*
 * Reports a missing value for a required attribute, treating null, empty text and the empty
 * expression "#[]" as missing unless the helper accepts empty values.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class EmptyExpressionCheckValidator implements IValidator {

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		String id = helper.getId();
		String label = helper.getCaption();
		// The value must be a String or null; any other type throws ClassCastException.
		String strValue = (String)value;
		if(helper.isRequired() && isEmptyValue(strValue)){
			if(!helper.isAcceptsEmptyValue()){
				return "Attribute '"+label+"' ("+id+") is required";
			}
		}
		return null;
	}

	private boolean isEmptyValue(String value) {
		return value == null || value.isEmpty() || value.equals("#[]");
	}

}
