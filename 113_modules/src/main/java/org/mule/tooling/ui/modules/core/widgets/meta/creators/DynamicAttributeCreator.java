/*
 * Builds a dynamic structure helper from the element. It creates an optional click handler and an
 * optional structure provider through the artifact and copies an optional to-parent flag. It then
 * adds the helper to the group with the id icon.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.dstructure.IStructureProvider;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicStructureHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IDynamicStructureClickHandler;
import org.w3c.dom.Element;

public class DynamicAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String decription, boolean required, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact) {
		// The helper is keyed by the element's id attribute, not by the name argument, and is
		// created with false whatever the required argument says.
		DynamicStructureHelper srt = new DynamicStructureHelper(element.getAttribute("id"), String.class, false);
		String attribute = element.getAttribute("controller");
		if (attribute.length() > 0) {
			try {
				// These classes are created through the artifact rather than a class loader here,
				// and any creation or cast failure becomes an IllegalStateException with the
				// cause.
				srt.setHandler((IDynamicStructureClickHandler) muleArtifact.newInstance(attribute));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		attribute = element.getAttribute("structureProvider");
		if (attribute.length() > 0) {
			try {
				srt.setStructureProvider((IStructureProvider) muleArtifact.newInstance(attribute));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		attribute = element.getAttribute("isToParent");
		// The flag is only set when the attribute is present, so an absent isToParent keeps the
		// helper's default.
		if (attribute.length() > 0) {
			srt.setToParent(Boolean.parseBoolean(attribute));
		}
		AttributeHelper addStringHelper = srt;
		addStringHelper.setImage(AttributeReader.idAtr);
		gr.add(addStringHelper);
		return addStringHelper;
	}

}
