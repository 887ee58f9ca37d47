/*
 * Checks whether an attribute value compiles as a regular expression, returning the syntax error
 * message when it does not and null when it does.
 */
package org.mule.tooling.ui.modules.core.widgets.utils;

import com.onpositive.ide.ui.PatternConstructor;

import java.util.regex.PatternSyntaxException;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class RegexpValidator implements IValidator {

	@Override
	public String validate(Object value, AttributeContext context,
			AttributeHelper helper) 
	{
		try {
			// A null value counts as valid; any other value is checked through its toString()
			// text.
			if (value!=null){
				PatternConstructor.createPattern(value.toString(), true, true);
			}

		} catch (PatternSyntaxException e) {
			// This message becomes the validation error.
			return e.getMessage();
		}
		return null;
	}

}
