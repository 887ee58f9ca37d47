/*
 * Provides an attribute helper for long-valued fields. Its validator accepts blank input, defers
 * to the inherited expression check, then checks literal numbers against the min and max fields.
 * Those bounds are set through setters after construction and read at validation time.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.text.NumberFormat;

import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class LongAttributeHelper extends AttributeHelper {
    public static final String VALUE_MUST_BE_GREATER_THAN_MESSAGE = "Value must be greater than ";
    public static final String VALUE_MUST_BE_SMALLER_THAN_MESSAGE = "Value must be smaller than ";
    /**
     * min, max and step start at 0 until the setters run, so without setMax any positive number
     * fails the max check.
     */
    protected long max;
    protected long min;
    protected long step;

    /**
     * A non-static inner class, so the validator reads the current min and max of this helper
     * instance each time it runs.
     */
    private final class LongAttributeValidator extends AttributeValidator {
        private static final String VALUE_MUST_BE_A_LONG_OR_INTEGER = "Value must be a long or integer";

        @Override
        public String validate(Object value, AttributeContext context, AttributeHelper helper) {
            if (value == null) {
                value = "";
            }
            if (value.toString().trim().length() == 0) {
                return null;
            }

            final String result = validateExpression(value.toString(), helper.isSupportsExpressions());
			if (result != null)
				return result;
			else if (!ExpressionUtils.isExpressionOrProperty(value.toString())) {
				try {
					final long number = Long.parseLong(value.toString());
					// -1 is exempt from the minimum check: with min 0, "-1" passes while "-2"
					// fails. Bounds in messages use the default locale's number format, so a min
					// of 1000 may appear as "1,000".
					if (number < min && number != -1) {
						return VALUE_MUST_BE_GREATER_THAN_MESSAGE + NumberFormat.getNumberInstance().format(min);
					} else if (number > max) {
						return VALUE_MUST_BE_SMALLER_THAN_MESSAGE + NumberFormat.getNumberInstance().format(max);
					}
					return null;
				} catch (final NumberFormatException e) {
					return getAllowedTypesMessage(VALUE_MUST_BE_A_LONG_OR_INTEGER, helper.isSupportsExpressions());
				}
			}
			return null;
        }
    }

    /**
     * step is kept for callers through getStep but is not consulted by the validator.
     */
    public LongAttributeHelper(String id, Class<?> type, boolean required) {
        super(id, type, required);
        setValidator(new LongAttributeValidator());
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

}
