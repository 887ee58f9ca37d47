/*
 * Builds a string helper for a directory path, checked by DirValidator, then gives it a folder
 * value factory and the file icon before returning it.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.utils.FolderFactory;
import org.w3c.dom.Element;

public class PathAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String decription, boolean required, String metaData, AttributeGroup currentGroup,
			Element element, Artifact artifact) {
		// The null argument leaves the helper without a content-proposal provider factory.
		AttributeHelper addStringHelper = currentGroup.addStringHelper(id, element.getAttribute("caption"), decription, required,
				new AttributeReader.DirValidator(), null);
		addStringHelper.setValueFactory(new FolderFactory());
		addStringHelper.setImage(AttributeReader.fileAtr);
		currentGroup.add(addStringHelper);
		return addStringHelper;
	}
}
