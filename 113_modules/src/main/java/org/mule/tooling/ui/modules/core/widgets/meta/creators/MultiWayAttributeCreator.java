/*
 * Delegates to a new MultiWayHelper built from the id, required flag and description, whose parse
 * reads the element, group and artifact and returns the helper to give back.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiWayHelper;
import org.w3c.dom.Element;

public class MultiWayAttributeCreator implements AttributeCreator {
	public AttributeHelper create(String id, String description, boolean required, String metaData, AttributeGroup currentGroup,
			Element attElement, Artifact artifact) {
		return new MultiWayHelper(id, required, description).parse(attElement, currentGroup, artifact);
	}
}
