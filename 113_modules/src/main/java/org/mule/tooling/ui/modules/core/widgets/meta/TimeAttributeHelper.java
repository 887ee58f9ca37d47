/*
 * Attribute helper for a time value with min, max and a show-milliseconds flag. Its validator
 * accepts blank input, any value containing an expression, or text that parses as an int.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;

public class TimeAttributeHelper extends AttributeHelper {

	public static final String INVALID_TIME_ATTRIBUTE_VALUE = "Value must be an integer or a Mule expression";

	protected int min;
	protected int max;

	protected boolean isShowMilliseconds = false;

	public boolean isShowMilliseconds() {
		return isShowMilliseconds;
	}

	public void setShowMilliseconds(boolean isShowMilliseconds) {
		this.isShowMilliseconds = isShowMilliseconds;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public TimeAttributeHelper(String id, Class<?> type, boolean required) {
		super(id, type, required);
	}

	@Override
	public IValidator getValidator() {
		return new IValidator() {

			@Override
			public String validate(Object value, AttributeContext context, AttributeHelper helper) {
				String valueStr = value.toString();
				// Blank or whitespace-only values pass. Whether a value is required is not checked
				// here.
				if (valueStr.trim().isEmpty())
					return null;
				if (ExpressionUtils.containsExpression(valueStr))
					return null;
				// A string of digits only passes without being parsed, however long it is. Any
				// other string must parse as an int, so "-5" passes and "1.5" fails.
				if (!value.toString().matches("[0-9]+")){
					try {
						Integer.parseInt(value.toString());
					} catch (NumberFormatException e) {
						return INVALID_TIME_ATTRIBUTE_VALUE;
					}
				}
				return null;
			}
		};
	}

}
