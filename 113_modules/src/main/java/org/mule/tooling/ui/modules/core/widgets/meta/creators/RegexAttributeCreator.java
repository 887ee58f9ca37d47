/*
 * Creates a string helper for a regular expression, validated by RegexpValidator and offered
 * proposals from RegexpContentProposalProviderFactory, and gives it the required or optional
 * string icon.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.RegexpContentProposalProviderFactory;
import org.mule.tooling.ui.modules.core.widgets.utils.RegexpValidator;
import org.w3c.dom.Element;

public class RegexAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		AttributeHelper addStringHelper = currentGroup.addStringHelper(id, element.getAttribute("caption"), decription, required,
				new RegexpValidator(), new RegexpContentProposalProviderFactory());
		// The icon choice follows the required parameter passed in, not any attribute of the
		// element.
		if (required)
			addStringHelper.setImage(AttributeReader.stringReqAtr);
		else
			addStringHelper.setImage(AttributeReader.stringAtr);
		return addStringHelper;
	}

}
