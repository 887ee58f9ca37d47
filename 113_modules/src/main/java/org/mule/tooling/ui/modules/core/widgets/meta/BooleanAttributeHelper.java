/*
 * Attribute helper that adds a negative flag, false until setNegative is called, to the id, input
 * type and required setting passed up.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class BooleanAttributeHelper extends AttributeHelper {
	private boolean isNegative = false;

	public BooleanAttributeHelper(String id,
			Class<?> inputType,
			boolean isRequired) {
		super(id, inputType, isRequired);
	}

	public void setNegative(boolean isNegative) {
		this.isNegative = isNegative;
	}

	public boolean isNegative() {
		return isNegative;
	}
}
