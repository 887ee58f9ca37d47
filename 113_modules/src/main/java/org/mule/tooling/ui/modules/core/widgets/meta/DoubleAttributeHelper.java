/*
 * Checks text entered for a floating-point attribute against an inclusive numeric range, with an
 * optional DecimalFormat pattern as a second way to read the number. The constructor installs the
 * nested validator. That validator reads min, max and outputFormat directly from the helper it is
 * given, so the setters affect the next validation call. Blank input passes, and expression or
 * property text skips the numeric checks.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Pattern;

import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class DoubleAttributeHelper extends AttributeHelper {

	/**
	 * @param id
	 * @param klass
	 * @param required
	 */
	public DoubleAttributeHelper(String id, Class<?> klass, boolean required) {
		super(id, klass, required);
		// Every instance validates through this nested class, which casts the helper it receives
		// back to DoubleAttributeHelper, so it must only be paired with instances of this class.
		setValidator(new DoubleAttributeValidator());
	}

	protected Pattern pattern=Pattern.compile("([0-9]*)|(\\$\\{.*\\})|(\\#\\[.*\\])");

	/**
	 * Both bounds start at 0.0 until set, so with neither setter called any nonzero number fails:
	 * 3 returns "Value must be smaller than 0" and -1 returns "Value must be greater than 0".
	 */
	protected double max;
	protected double min;
	protected double step;

	/**
	 * DecimalFormat pattern tried only when Double.parseDouble rejects the text; null disables
	 * that fallback.
	 */
	protected String outputFormat;

	/**
	 * @return the maximum value
	 */
	public double getMax() {
		return max;
	}

	/**
	 * @param the maximum value
	 */
	public void setMax(double max) {
		this.max = max;
	}

	/**
	 *
	 * @return the minimum value
	 */
	public double getMin() {
		return min;
	}

	/**
	 * @param the minimum value
	 */
	public void setMin(double min) {
		this.min = min;
	}

	/**
	 * @return the step
	 */
	public double getStep() {
		return step;
	}

	/**
	 * @param step the step to set
	 */
	public void setStep(double step) {
		this.step = step;
	}

	/**
	 * @return the intrepretation format
	 */
	public String getOutputFormat() {
		return outputFormat;
	}

	/**
	 * @param the intrepretation format format to set
	 */
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	private static final class DoubleAttributeValidator extends
			AttributeValidator {
		@Override
		public String validate(Object value, AttributeContext context,
				AttributeHelper helper) {
			// Null is read as empty text, and empty or whitespace-only input gets no message from
			// this validator.
			if (value == null) {
				value = "";
			}
			if (value.toString().trim().length() == 0) {
				return null;
			}
			// Any message from validateExpression is returned before the numeric checks run.
			String result=validateExpression(value.toString(),helper.isSupportsExpressions());
			if (result!=null){
				return result;
			}
			// Text that ExpressionUtils reports as an expression or property skips straight to the
			// final return of null.
			if (!ExpressionUtils.isExpressionOrProperty(value.toString())){

				DoubleAttributeHelper doubleAttrHelper = (DoubleAttributeHelper) helper;
				double parseDouble;
				try {

					parseDouble = Double.parseDouble(value.toString());
					// Bounds are inclusive: with min 1 and max 10, "1" and "10" pass while "10.5"
					// returns the smaller-than message.
					if (parseDouble < doubleAttrHelper.min) {
						return "Value must be greater than "
								+ NumberFormat.getNumberInstance().format(
										doubleAttrHelper.min);
					} else {
						if (parseDouble > doubleAttrHelper.max) {
							return "Value must be smaller than "
									+ NumberFormat.getNumberInstance().format(
											doubleAttrHelper.max);
						}
						return null;
					}
				} catch (NumberFormatException e) {
				}
					// Reached only when parseDouble threw. DecimalFormat.parse reads a leading
					// number and may ignore trailing text, so input in the configured pattern gets
					// the same range checks.
					if (doubleAttrHelper.outputFormat != null) {
						DecimalFormat decimalFormat = new DecimalFormat(
								doubleAttrHelper.outputFormat);
						try {
							Number parse = decimalFormat.parse(value.toString());

					            double parseFloat = parse.doubleValue();
								if (parseFloat < doubleAttrHelper.min) {
									return "Value must be greater than "
											+ NumberFormat.getNumberInstance().format(
													doubleAttrHelper.min);
								} else {
									if (parseFloat > doubleAttrHelper.max) {
										return "Value must be smaller than "
												+ NumberFormat.getNumberInstance().format(
														doubleAttrHelper.max);
									}
									return null;
								}

						} catch (Exception e1) {
							// Any failure here is only printed, and control then falls through to
							// the type message below.
							e1.printStackTrace();
						}
					}
					// Reached when neither parser produced a number, for example for "abc".
					return getAllowedTypesMessage("Value must be a double", helper.isSupportsExpressions());
				}

			return null;
		}
	}
}
