/*
 * Wraps one policy Configuration entry for one project with a mutable string value and an editable
 * flag, and supplies the type-specific validation the table uses for colouring and icons. The
 * value starts from the configuration default, "" when there is none, or from the value given to
 * the second constructor. Name and type are delegated to the configuration. Equality uses project
 * name and property name only, so two wrappers of the same row are equal whatever their values,
 * which PolicyPropertyData.removeProjectVars relies on.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import java.util.regex.Pattern;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.mule.policies.model.Configuration;

public class PolicyProperty {

	/**
	 * Digits only, so a sign is rejected even where Integer.parseInt accepts it.
	 */
	private static final String integerRegex = "^\\d+$";
	private static final Pattern integerPattern = Pattern.compile(integerRegex);
	/**
	 * Four dot-separated numbers from 0 to 255, optionally followed by ":" and a prefix length
	 * from 1 to 32.
	 */
	private static final String iprangeRegex = "^((\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])\\.){3}"
			+ "(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(:([1-9]|[1-2]\\d|3[0-2]))?$";
	private static final Pattern iprangePattern = Pattern
			.compile(iprangeRegex);
	/**
	 * The whole value must be one #[...] or ${...} block with at least one character inside:
	 * "${port}" matches, "#[]" does not.
	 */
	private static final String expressionRegex = "^(\\#\\[[\\w\\W]+\\]|\\$\\{[\\w\\W]+\\})$";
	private static final Pattern expressionPattern = Pattern
			.compile(expressionRegex);
	private String projectName;
	private String value;
	private Configuration variable;
	private boolean editable = true;

	/**
	 * A null default becomes "", so this constructor never leaves value null; isEmptyValue and
	 * isValid call value.equals.
	 */
	public PolicyProperty(final String projectName, final Configuration variable) {
		this.projectName = projectName;
		this.variable = variable;
		String defaultValue = variable.defaultValue();
		if (defaultValue != null) {
			this.setValue(defaultValue);
		} else {
			this.setValue("");
		}
	}

	/**
	 * Builds a minimal configuration from name and type; every other attribute is null, so the row
	 * counts as optional and has no range or description. The later setValue replaces the ""
	 * stored for the null default.
	 */
	public PolicyProperty(String projectName, String propertyName,
			String type, String value) {
		this(projectName, new Configuration() {

			@Override
			public String type() {
				return type;
			}

			public Boolean sensitive() {
				return null;
			}

			@Override
			public String propertyName() {
				return propertyName;
			}

			@Override
			public Boolean optional() {
				return null;
			}

			public String name() {
				return null;
			}

			@Override
			public String description() {
				return null;
			}

			@Override
			public String defaultValue() {
				return null;
			}

			public Boolean allowMultiple() {
				return null;
			}

			@Override
			public Integer maximumValue() {
				return null;
			}

			@Override
			public Integer minimumValue() {
				return null;
			}
		});
		setValue(value);
	}

	public String getPropertyName() {
		return variable.propertyName();
	}

	public String getType() {
		return variable.type();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean edit) {
		this.editable = edit;
	}

	/**
	 * Unknown types are always valid. For int with minimum 1 and maximum 10, "0" and "11" fail the
	 * inclusive range, "abc" fails parsing, and "-5" with no bounds parses but fails the
	 * digits-only pattern.
	 */
	public boolean isValid() {
		boolean emptyValue = this.isEmptyValue();
		switch (getType()) {
		case "boolean":
			if (emptyValue || value.equals("true") || value.equals("false"))
				return true;
			else
				return false;
		case "int":
		case "integer":
			Integer min = this.getVariable().minimumValue();
			Integer max = this.getVariable().maximumValue();
			try {
				Integer intValue = Integer.parseInt(value);
				if ((min != null && intValue < min)
						|| (max != null && intValue > max))
					return false;
			} catch (NumberFormatException exc) {
				return false;
			}
			if (emptyValue || integerPattern.matcher(value).matches())
				return true;
			else
				return false;
		case "ipaddress":
			if (emptyValue || iprangePattern.matcher(value).matches())
				return true;
			else
				return false;
		case "expression":
			if (emptyValue || expressionPattern.matcher(value).matches())
				return true;
			else
				return false;
		}
		return true;
	}

	public boolean isEmptyValue() {
		return value.equals("");
	}

	/**
	 * A missing optional flag counts as optional.
	 */
	public boolean isOptional() {
		if ((variable.optional() == null || variable.optional())) {
			return true;
		}
		return false;
	}

	public String getProjectName() {
		return projectName;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		PolicyProperty otherPolicyProperty = (PolicyProperty) obj;
		return new EqualsBuilder()
				.append(getProjectName(),
						otherPolicyProperty.getProjectName())
				.append(getVariable().propertyName(),
						otherPolicyProperty.getVariable().propertyName())
				.isEquals();
	}

	public Configuration getVariable() {
		return variable;
	}

	public void setVariable(Configuration variable) {
		this.variable = variable;
	}

}
