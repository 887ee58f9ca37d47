/*
 * Attribute helper for date and time values that holds an input type and an output pattern, and
 * installs its validator at construction. The validator accepts empty text and text that the
 * pattern parses. Anything else is passed to expression validation.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class DateTimeAttributeHelper extends AttributeHelper {

	public enum InputType {
		DATE, TIME, DATETIME;
	}

	private InputType inputType;
	private String outputFormat;

	public DateTimeAttributeHelper(String id, Class<?> type, boolean required) {
		super(id, type, required);
		setValidator(new DateTimeAttributeValidator());
	}

	public void setInputType(InputType dateTimeType) {
		inputType = dateTimeType;
	}

	public InputType getInputType() {
		return inputType;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public String getOutputFormat() {
		return outputFormat;
	}

	public SimpleDateFormat getSimpleDateFormat() {
		// outputFormat must be set before this is called; an empty string selects the
		// locale-default SimpleDateFormat pattern.
		return outputFormat.equals("") ? new SimpleDateFormat() : new SimpleDateFormat(outputFormat);
	}

	private final static class DateTimeAttributeValidator extends AttributeValidator {

		public String validate(Object value, AttributeContext context, AttributeHelper helper) {

			String stringFromXML = (String) value;
			
			// Empty text is accepted without parsing.
			if (stringFromXML.equals("")) {
				return null;
			}
			
			DateTimeAttributeHelper dateTimeAttributeHelper = (DateTimeAttributeHelper) helper;
			SimpleDateFormat format = dateTimeAttributeHelper.getSimpleDateFormat();

			try {
				// DateFormat.parse(String) may read only a leading part of the text, so trailing
				// characters after a valid date do not fail here.
				format.parse(stringFromXML);
			} catch (ParseException e) {
				// When parsing fails, an expression-validation error takes priority. If there is
				// none and the text is not an expression or property, the message names the
				// pattern the text failed.
				String result = validateExpression(value.toString(), helper.isSupportsExpressions());
				if(result != null) {
					return result;
				} else if(!ExpressionUtils.isExpressionOrProperty(value.toString())) {
					return "The string \"" + stringFromXML + "\" doesn't match the given format \"" + format.toPattern() + "\".";
				}
			}
			
			return null;
		}
	}
}
