/*
 * Turns an XML attribute element into a LocalRefHelper that points at the key named by refKey,
 * adds it to the given group and returns it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.LocalRefHelper;
import org.mule.tooling.core.module.Artifact;
import org.w3c.dom.Element;

public class LocalRefAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, final AttributeGroup gr,
			Element element, Artifact bndl) {
		LocalRefHelper hl = new LocalRefHelper(name, required);
		hl.setRef(element.getAttribute("refKey"));
		// Boolean.parseBoolean treats only the text true, in any case, as true, so any other
		// allowConnector value leaves inheritance off.
		hl.setInheritFromConnector(Boolean.parseBoolean(element.getAttribute("allowConnector")));
		gr.add(hl);
		hl.setCaption(element.getAttribute("caption"));
		return hl;
	}
}
