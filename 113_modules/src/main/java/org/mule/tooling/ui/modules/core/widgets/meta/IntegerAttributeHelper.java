/*
 * Provides an attribute helper for whole-number fields that picks a range-checking strategy once,
 * at construction, from the declared Java type: exactly "long" gets 64-bit bounds and anything
 * else gets 32-bit bounds. The installed validator skips blank input and runs the inherited
 * expression check. Only for literal values does it hand the text to the strategy, which parses it
 * and compares it with min and max. A value equal to the parsed default is accepted even when it
 * lies outside the range.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class IntegerAttributeHelper extends AttributeHelper {
    
    /**
     * Returns lhs unless it is null; the strategies use it to fall back to the type's full range
     * when a bound is empty.
     */
    public static <T> T or(T lhs, T rhs) {
      return lhs != null ? lhs : rhs;
    }
	
    private final Strategy strategy;
    
    public interface Strategy {
      String validate(final String stringToValidate, final String allowedTypesMessage);
    }
    
    private static class LongStrategy implements Strategy {
      final Long min;
      final Long max;
      final Long defaultValue;
      
      /**
       * step is accepted but not stored. An empty min or max becomes Long.MIN_VALUE or
       * Long.MAX_VALUE, so min "" with max "100" allows any value up to 100. All arguments must be
       * non-null, because parse calls length().
       */
      LongStrategy(final String min, final String max, final String step, final String defaultValue) {
        this.min = or(parse(min), Long.MIN_VALUE);
        this.max = or(parse(max), Long.MAX_VALUE);
        this.defaultValue = parse(defaultValue);
      }
      
      /**
       * An empty string maps to null; non-numeric text throws NumberFormatException here, in the
       * constructor, not later in validate.
       */
      static Long parse(String value) {
        return (value.length() > 0) ? Long.parseLong(value) : null;
      }

      @Override
      public String validate(final String stringToValidate, final String allowedTypesMessage) {
        try {
          // Example: with min 1, max 10 and default 0, "0" returns null through the default
          // branch, "11" returns the max message, and "abc" or a number beyond the long range
          // falls to the catch and returns the allowed-types message.
          final long number = Long.parseLong(stringToValidate);
          if (defaultValue != null && number == defaultValue)
            return null;
          else if (number < min)
            return "Value must be greater or equal to "+min.toString();
          else if (number > max)
            return "Value must be less or equal to "+max.toString();
          return null;
        } catch (final NumberFormatException e) {
          return allowedTypesMessage;
        }
      }
    }
    
    /**
     * Same logic as LongStrategy with int bounds; text outside the int range, such as
     * "3000000000", fails parseInt and yields the allowed-types message rather than a range
     * message.
     */
    private static class IntStrategy implements Strategy {
      final Integer min;
      final Integer max;
      final Integer defaultValue;
      
      IntStrategy(final String min, final String max, final String step, final String defaultValue) {
        this.min = or(parse(min), Integer.MIN_VALUE);
        this.max = or(parse(max), Integer.MAX_VALUE);
        this.defaultValue = parse(defaultValue);
      }
      
      static Integer parse(String value) {
        return (value.length() > 0) ? Integer.parseInt(value) : null;
      }

      @Override
      public String validate(final String stringToValidate, final String allowedTypesMessage) {
        try {
          final int number = Integer.parseInt(stringToValidate);
          if (defaultValue != null && number == defaultValue)
            return null;
          else if (number < min)
            return "Value must be greater or equal to "+min.toString();
          else if (number > max)
            return "Value must be less or equal to "+max.toString();
          return null;
        } catch (final NumberFormatException e) {
          return allowedTypesMessage;
        }
      }
    }
    
    private final static class IntegerAttributeValidator extends AttributeValidator {
        private static final String VALUE_MUST_BE_AN_INTEGER = "Value must be an integer";
        @Override
        public String validate(Object value, AttributeContext context, AttributeHelper helper) {
        	// Null becomes empty text, and whitespace-only input is accepted, so this validator
        	// never reports a missing value.
        	String stringToValidate = value == null ? "" : value.toString();
			if (stringToValidate.trim().isEmpty())
                return null;
            final boolean supportsExpressions = helper.isSupportsExpressions();
            // Any message from the inherited expression check wins. Expressions or property
            // placeholders that pass that check skip the numeric checks entirely.
            final String result = validateExpression(stringToValidate, supportsExpressions);
            if (result != null)
            	return result;
            else if (!ExpressionUtils.isExpressionOrProperty(stringToValidate)) {
            	final IntegerAttributeHelper intHelper;
            	// The helper is cast to reach its strategy, so passing any other AttributeHelper
            	// type throws ClassCastException.
            	return ((intHelper = (IntegerAttributeHelper)helper)).strategy.validate(stringToValidate, getAllowedTypesMessage(VALUE_MUST_BE_AN_INTEGER, supportsExpressions));
            }
            return null;
        }
    }

    private final static String VALUE_MUST_BE_GREATER_OR_EQUAL_TO ="Value must be greater or equal to ",
                                LONG = "long",
                                VALUE_MUST_BE_LESS_OR_EQUAL_TO = "Value must be less or equal to ";
    
    private static boolean isLong(String javaType) {
      return LONG.equals(javaType);
    }
    
    /**
     * A javaType of exactly "long" selects LongStrategy; any other value, including null, selects
     * IntStrategy.
     */
    public IntegerAttributeHelper(String id, Class<?> type, boolean required, String javaType, String min, String max, String step, String defaultValue) {
        super(id, type, required);
        // An expression or property default is replaced by empty text for the strategy so it is
        // never parsed as a number, while the helper's own default keeps the original text when it
        // is not blank.
        final String strategyDefaultValue = ExpressionUtils.isExpressionOrProperty(defaultValue) ? "" : defaultValue;
        strategy = isLong(javaType) ? new LongStrategy(min, max, step, strategyDefaultValue) : new IntStrategy(min, max, step, strategyDefaultValue);
        if (StringUtils.isNotBlank(defaultValue))
        	setDefaultValue(defaultValue);
        setValidator(new IntegerAttributeValidator());
    }
}
