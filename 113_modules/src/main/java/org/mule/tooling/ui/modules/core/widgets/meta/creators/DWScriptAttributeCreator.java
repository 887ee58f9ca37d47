/*
 * Builds an expression helper that is edited through DWPropertiesFieldEditor. It applies the
 * caption, target flag, description and an optional validator from the element, then adds the
 * helper to the group with no proposal provider.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.DWPropertiesFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ExpressionAttributeHelper;
import org.w3c.dom.Element;

public class DWScriptAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String description, boolean mandatory, String type, AttributeGroup group,
			Element element, Artifact muleArtifact) {
		// The mandatory argument is not used; the helper is always created with false.
		AttributeHelper helper = new ExpressionAttributeHelper(name, DWPropertiesFieldEditor.class, false);
		helper.setCaption(element.getAttribute("caption"));
		helper.setAttribute(!Boolean.parseBoolean(element.getAttribute("isToElement")));
		helper.setDescription(description);
		String customValidator = element.getAttribute("customValidator");
		// A named validator is loaded through this package's class loader, and any load,
		// construction or cast failure is wrapped in an IllegalStateException.
		if (customValidator.length() > 0) {
			try {
				helper.setValidator((IValidator) AttributeReader.class.getClassLoader().loadClass(customValidator).newInstance());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		helper.setProposalProvider(null);
		group.add(helper);
		helper.setImage(AttributeReader.idAtr);
		return helper;
	}

}
