/*
 * Builds a child element helper from a metadata element. It sets an optional persistence
 * requirement, a create-empty flag, a default value and an optional add-command handler created by
 * class name. It then copies the subtype, multiplicity, table and border flags and adds the helper
 * to the group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IAddNewChildActionHandler;
import org.w3c.dom.Element;

public class ChildElementAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		ChildElementAttributeHelper childElementAttributeHelper = new ChildElementAttributeHelper(name, required);
		String valuePersistenceRequires = element.getAttribute("valuePersistenceRequires");
		// The requirement is only set when it is non-empty, so an absent attribute keeps the
		// helper's own value.
		if (!valuePersistenceRequires.isEmpty()) {
			childElementAttributeHelper.setValuePersistenceRequires(valuePersistenceRequires);
		}
		boolean createEmpty = Boolean.parseBoolean(element.getAttribute("createEmpty"));
		// Only true is ever passed to the helper; false leaves whatever value the helper starts
		// with.
		if (createEmpty) {
			childElementAttributeHelper.setCreateEmpty(createEmpty);
		}

		// Unlike the two fields above, the default value is always set, so an absent attribute
		// stores an empty string.
		childElementAttributeHelper.setDefaultValue(element.getAttribute("defaultValue"));

		String addCommand = element.getAttribute("addCommand");

		if (addCommand != null && !addCommand.isEmpty()) {
			try {
				// The handler class is resolved with Class.forName. A missing class, failed
				// construction or wrong type is rethrown as a RuntimeException with the cause
				// attached.
				IAddNewChildActionHandler addCommand2 = (IAddNewChildActionHandler) Class.forName(addCommand).newInstance();
				childElementAttributeHelper.setAddCommand(addCommand2);

			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}

		childElementAttributeHelper.setInplace(Boolean.parseBoolean(element.getAttribute("inplace")));

		childElementAttributeHelper.setSubtypes(Boolean.parseBoolean(element.getAttribute("allowSubTypes")));

		String st = element.getAttribute("allowedSubTypes");

		// Splitting on commas keeps surrounding spaces, so "x, y" yields "x" and " y".
		if (st.length() > 0) {
			childElementAttributeHelper.setAllowedSubtypes(st.split(","));
		}

		childElementAttributeHelper.setMultiple(Boolean.parseBoolean(element.getAttribute("allowMultiple")));
		childElementAttributeHelper.setTableUI(Boolean.parseBoolean(element.getAttribute("tableUI")));

		childElementAttributeHelper.setCaption(element.getAttribute("caption"));

		childElementAttributeHelper.setDescription(decription);
		gr.add(childElementAttributeHelper);
		childElementAttributeHelper.setImage(AttributeReader.idAtr);
		childElementAttributeHelper.setRemoveBorder(Boolean.parseBoolean(element.getAttribute("removeBorder")));
		return childElementAttributeHelper;

	}

}
