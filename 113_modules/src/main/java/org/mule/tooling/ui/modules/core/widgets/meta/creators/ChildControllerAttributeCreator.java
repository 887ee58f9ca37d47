/*
 * Builds a child controller helper from a metadata element. It creates an optional handler from a
 * class name, then copies flags for inplace editing, subtypes, multiplicity, table UI and border
 * removal from the element. Finally it adds the helper to the group and returns it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildControllerAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IChildControllerActionHandler;
import org.w3c.dom.Element;

public class ChildControllerAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {

		String addCommand = element.getAttribute("class");

		IChildControllerActionHandler handler = null;
		// Without a class attribute the helper gets a null handler. With one, Class.forName
		// resolves the class, and any loading, instantiation or cast failure is rethrown unchecked
		// with its cause.
		if (addCommand != null && !addCommand.isEmpty()) {
			try {
				handler = (IChildControllerActionHandler) Class.forName(addCommand).newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		ChildControllerAttributeHelper hp = new ChildControllerAttributeHelper(name, required, handler);

		hp.setDefaultValue(element.getAttribute("defaultValue"));
		hp.setStructure(element.getAttribute("structureTag"));
		// Boolean.parseBoolean reads an absent attribute, which DOM returns as an empty string, as
		// false, so each of these flags defaults to off.
		hp.setInplace(Boolean.parseBoolean(element.getAttribute("inplace")));
		hp.setSubtypes(Boolean.parseBoolean(element.getAttribute("allowSubTypes")));

		String st = element.getAttribute("allowedSubTypes");

		// A comma list such as "a,b" gives {"a","b"} with any spaces kept; an empty value leaves
		// the allowed subtypes unset.
		if (st.length() > 0) {
			hp.setAllowedSubtypes(st.split(","));
		}

		hp.setMultiple(Boolean.parseBoolean(element.getAttribute("allowMultiple")));
		hp.setTableUI(Boolean.parseBoolean(element.getAttribute("tableUI")));

		hp.setCaption(element.getAttribute("caption"));

		hp.setDescription(decription);
		gr.add(hp);
		hp.setImage(AttributeReader.idAtr);
		hp.setRemoveBorder(Boolean.parseBoolean(element.getAttribute("removeBorder")));
		return hp;

	}

}
