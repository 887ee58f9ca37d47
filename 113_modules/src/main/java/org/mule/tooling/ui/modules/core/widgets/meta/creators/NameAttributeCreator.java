/*
 * Creates a name helper whose validator comes from the element's customValidator class, or
 * defaults to NameValidator, and adds it to the current group with the id icon.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.NameValidator;
import org.w3c.dom.Element;

public class NameAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		// Required comes from the element, not the parameter: only the exact text "false" makes it
		// optional, so a missing attribute, read as an empty string, means required.
		AttributeHelper helper = new AttributeReader.NameHelper(id, String.class, !element.getAttribute("required").equals("false"));
		helper.setCaption(element.getAttribute("caption"));
		helper.setDefaultValue(element.getAttribute("defaultValue"));
		helper.setDescription(decription);

		String customValidator = element.getAttribute("customValidator");
		if (customValidator.length() > 0) {
			try {
				// The class is loaded through AttributeReader's class loader and needs a public
				// no-argument constructor; any failure, including a class that is not an
				// IValidator, becomes an IllegalStateException.
				helper.setValidator((IValidator) AttributeReader.class.getClassLoader().loadClass(customValidator).newInstance());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		} else {
			helper.setValidator(new NameValidator());
		}
		helper.setProposalProvider(null);
		currentGroup.add(helper);
		helper.setImage(AttributeReader.idAtr);
		return helper;
	}
}
