/*
 * AttributeHelper subtype that passes name, type and compulsory flag straight to its parent.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public class PasswordAttributeHelper extends AttributeHelper {

	public PasswordAttributeHelper(String name, Class<?> type, boolean compulsory) {
		super(name, type, compulsory);
	}
}
