/*
 * A selectable enumeration value with a display caption, read-only and unknown flags, and an
 * optional versions string. Equality rests on value alone, so the shared empty option, whose value
 * is EMPTY_OPTION_VALUE, can be found with equals or indexOf whatever its caption. sortOptions
 * either just moves the empty option to the front or sorts with a comparator. That comparator
 * places the empty option first, then expression or property captions, then the rest compared
 * case-insensitively.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.ExpressionUtils;

public class EnumOption {

	/**
	 * Captions are compared, not values; a null caption counts as EMPTY_OPTION_VALUE.
	 */
	static final class EnumOptionComparator implements
			Comparator<org.mule.tooling.ui.modules.core.widgets.meta.EnumOption> {

		private Sort sortMethod;

		public EnumOptionComparator(Sort sortMethod) {
			this.sortMethod = sortMethod;
		}

		@Override
		public int compare(
				org.mule.tooling.ui.modules.core.widgets.meta.EnumOption lhs,
				org.mule.tooling.ui.modules.core.widgets.meta.EnumOption rhs) {
			String label1 = lhs.caption != null ? lhs.caption : EMPTY_OPTION_VALUE;
			String label2 = rhs.caption != null ? rhs.caption : EMPTY_OPTION_VALUE;

			// The empty-option checks come first, so the empty option sorts to the front in both
			// directions.
			if (lhs.isEmptyOption()) {
				return -1;
			}
			if (rhs.isEmptyOption()) {
				return 1;
			}

			// Expression or property captions also lead ahead of plain captions, whatever the
			// direction.
			if (ExpressionUtils.isExpressionOrProperty(label1)) {
				return -1;
			}
			if (ExpressionUtils.isExpressionOrProperty(label2)) {
				return 1;
			}

			// Only plain captions reverse under DESC. For example, "beta" against "Alpha" compares
			// BETA with ALPHA, which is positive under ASC and negative under DESC.
			return label1.toUpperCase()
					.compareTo(label2.toUpperCase())
					* (sortMethod == Sort.ASC ? 1 : -1);
		}

	}

	protected static final String EMPTY_OPTION_VALUE = "";
	protected static final String NONE_CAPTION = "-- Empty --";
	protected static final String EMPTY_EXPRESSION_CAPTION = "";
	protected static final String DEFAULT_CAPTION_SUFFIX = " (Default)";

	private static final Comparator<EnumOption> COMPARATOR = new EnumOptionComparator(
			Sort.ASC);

	private static final Comparator<EnumOption> REVERSED_COMPARATOR = new EnumOptionComparator(
			Sort.DESC);

	public final String value;
	public final String caption;
	protected String versions;

	private boolean isReadOnly;

	private boolean isUnknown;

	/**
	 * A blank caption falls back to the value. When the value equals a non-empty defaultValue, the
	 * suffix is appended; for example, value "x" with default "x" gets the caption "x (Default)".
	 */
	public EnumOption(String value, String caption, String defaultValue,
			boolean isReadOnly) {
		this.value = value;
		if (StringUtils.isBlank(caption)) {
			caption = value;
		}
		if (StringUtils.isNotEmpty(defaultValue)
				&& defaultValue.equals(value)) {
			this.caption = caption + DEFAULT_CAPTION_SUFFIX;
		} else {
			this.caption = caption;
		}
		this.isReadOnly = isReadOnly;
		this.isUnknown = false;
	}

	/**
	 * Applies the same caption rules as the four-argument constructor, with isUnknown set
	 * explicitly.
	 */
	public EnumOption(String value, String caption, String defaultValue,
			boolean isReadOnly, boolean isUnknown) {
		this.value = value;
		if (StringUtils.isBlank(caption)) {
			caption = value;
		}
		if (StringUtils.isNotEmpty(defaultValue)
				&& defaultValue.equals(value)) {
			this.caption = caption + DEFAULT_CAPTION_SUFFIX;
		} else {
			this.caption = caption;
		}
		this.isReadOnly = isReadOnly;
		this.isUnknown = isUnknown;
	}

	public EnumOption(String value, String caption, String defaultValue) {
		this(value, caption, defaultValue, false);
	}

	public EnumOption(String value, String caption, boolean isReadOnly) {
		this(value, caption, null, isReadOnly);
	}

	public EnumOption(String value, String caption, boolean isReadOnly,
			boolean isUnknown) {
		this(value, caption, null, isReadOnly, isUnknown);
	}

	public EnumOption(String value, String caption) {
		this(value, caption, null);
	}

	/**
	 * Uses the one string as both value and caption.
	 */
	public EnumOption(String valueAndLabel) {
		this(valueAndLabel, valueAndLabel);
	}

	@Override
	public String toString() {
		return value + " -> " + caption;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	/**
	 * Hash and equality use value only, so options that differ only in caption or flags are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EnumOption other = (EnumOption) obj;
		if (value == null && other.value != null)
			return false;
		else if (value != null && !value.equals(other.value))
			return false;
		return true;
	}

	public static void sortOptions(List<EnumOption> options, Sort sortMethod) {
		if (sortMethod == Sort.NONE) {
			// With NONE the order is kept, except that an empty option found past index 0 is moved
			// to the front; it is found by value through equals.
			int emptyOptionIndex = options.indexOf(getEmptyOption());

			if (emptyOptionIndex > 0) {
				EnumOption emptyOption = options.remove(emptyOptionIndex);
				options.add(0, emptyOption);
			}

			return;
		}
		// Collections.sort is stable and reorders the given list in place.
		Collections.sort(options, sortMethod.equals(Sort.ASC) ? COMPARATOR
				: REVERSED_COMPARATOR);
	}

	public static EnumOption getEmptyOption() {
		return getEmptyOption(null);
	}

	/**
	 * The caption is EMPTY_EXPRESSION_CAPTION when the attribute allows custom values and
	 * NONE_CAPTION otherwise; a null or non-enum attribute counts as not allowing them.
	 */
	public static EnumOption getEmptyOption(AttributeHelper attribute) {
		boolean allowsCustom = attribute instanceof EnumHelper ? ((EnumHelper) attribute).isAllowsCustom()
				: false;
		String caption = !allowsCustom ? NONE_CAPTION : EMPTY_EXPRESSION_CAPTION;
		return new org.mule.tooling.ui.modules.core.widgets.meta.EnumOption(
				EMPTY_OPTION_VALUE, caption);
	}

	/**
	 * Builds a new empty option on each call and compares by value, so any option whose value is
	 * EMPTY_OPTION_VALUE counts as empty.
	 */
	public boolean isEmptyOption() {
		return getEmptyOption().equals(this);
	}

	public String getVersions() {
		return versions;
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public EnumOption setVersions(String versions) {
		this.versions = versions;
		return this;
	}

	public boolean isUnknown() {
		return isUnknown;
	}

	public void setUnknown(boolean isUnknown) {
		this.isUnknown = isUnknown;
	}

	public String getCaption() {
		return caption;
	}

}
