/*
 * Attribute helper that also holds a list of child helpers, which is given at construction and
 * returned as is by getChildren.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.List;

public class SwitchAttributeHelper extends AttributeHelper {

	private final List<AttributeHelper> children;

	public SwitchAttributeHelper(String id, Class<?> type, boolean required, List<AttributeHelper> children) {
		super(id, type, required);
		this.children = children;
	}

	public List<AttributeHelper> getChildren() {
		return children;
	}

}
