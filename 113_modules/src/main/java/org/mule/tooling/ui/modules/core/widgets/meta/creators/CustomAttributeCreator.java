/*
 * Builds a custom control helper from the control class named by the element, with an optional
 * validator loaded by class name, and adds it to the group with the id icon.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.CustomControlHelper;
import org.w3c.dom.Element;

public class CustomAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		CustomControlHelper hp = new CustomControlHelper(name, element.getAttribute("class"), muleArtifact);
		hp.setCaption(element.getAttribute("caption"));
		// Only an isToElement value of true, in any letter case, turns the attribute flag off; an
		// absent value keeps it on.
		hp.setAttribute(!Boolean.parseBoolean(element.getAttribute("isToElement")));
		hp.setDescription(decription);
		String customValidator = element.getAttribute("customValidator");
		// A validator is loaded only when one is named. Any load, construction or cast failure
		// becomes an IllegalStateException that wraps the cause.
		if (customValidator.length() > 0) {
			try {
				hp.setValidator((IValidator) AttributeReader.class.getClassLoader().loadClass(customValidator).newInstance());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		hp.setProposalProvider(null);
		gr.add(hp);
		hp.setImage(AttributeReader.idAtr);
		return hp;
	}

}
