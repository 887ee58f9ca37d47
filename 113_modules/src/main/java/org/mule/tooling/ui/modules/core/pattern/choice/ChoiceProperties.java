/*
 * Holds one choice route's settings (expression, otherwise flag and preserved attributes) and
 * moves them to and from a property collection using three fixed keys.
 */
package org.mule.tooling.ui.modules.core.pattern.choice;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ChoiceProperties {

	public static final String PROP_EXPRESSION = "choice.expression";
	public static final String PROP_OTHERWISE = "choice.otherwise";
	public static final String PROP_ATTRIBUTES = "choice.attributes";

	private String expression;
	private String otherwise;
	private PropertyCollectionMap attributes;

	public void loadFrom(final PropertyCollectionMap props) {
		// A missing expression loads as an empty string, not null.
		setExpression(props.getProperty(PROP_EXPRESSION, ""));
		// The raw string is kept; null means the route is not the default one.
		setOtherWise(props.getProperty(PROP_OTHERWISE, null));
		attributes = props.getPropertyCollectionMap(PROP_ATTRIBUTES);
	}


	public void setOtherWise(final String property) {
		otherwise = property;
	}


	public void saveTo(final PropertyCollectionMap props) {
		props.addProperty(PROP_EXPRESSION, getExpression());
		// Any non-null value is written back as "true". When it is null no key is written at all,
		// so an absent key means an ordinary when route.
		if (getOtherWise() != null) {
			props.addProperty(PROP_OTHERWISE, "true");
		}
		if (attributes != null) {
			props.addPropertyCollection(ChoiceProperties.PROP_ATTRIBUTES, attributes);
		}
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(final String expression) {
		this.expression = expression;
	}

	public String getOtherWise() {
		return otherwise;
	}



	public PropertyCollectionMap getAttributes() {
		return attributes;
	}

	public void setAttributes(PropertyCollectionMap attributes) {
		this.attributes = attributes;
	}



}
