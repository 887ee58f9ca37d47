/*
 * Holds an AttributeCategory next to an AttributeHelper built with the "!chld" name and
 * AttributeCategory class, and returns it unchanged.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public final class ChildManagingAttributeHelper extends AttributeHelper {

	private AttributeCategory atrs;

	public ChildManagingAttributeHelper(AttributeCategory atrs) {
		super("!chld", AttributeCategory.class, false);
		this.atrs=atrs;
	}

	public AttributeCategory getAllAttributes() {
		return atrs;
	}

}
