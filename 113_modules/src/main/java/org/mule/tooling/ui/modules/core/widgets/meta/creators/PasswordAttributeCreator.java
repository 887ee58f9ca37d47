/*
 * Password variant of the string attribute creator that replaces only the step that builds the
 * helper.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public class PasswordAttributeCreator extends StringAttributeCreator {

	@Override
	protected AttributeHelper getHelper(String name, String decription, boolean required, final AttributeGroup gr,
			Element element) {
		// The group builds the password helper from the name, the element's caption, the
		// description and the required flag, with null for the last two arguments.
		return gr.addPasswordStringHelper(name, element.getAttribute("caption"), decription, required, null, null);
	}

}
