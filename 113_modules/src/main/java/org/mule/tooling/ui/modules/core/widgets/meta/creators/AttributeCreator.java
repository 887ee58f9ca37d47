package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

/**
 * A helper than can parse XML metadata about attributes and create attribute helpers.
 */
public interface AttributeCreator {

	/**
	 * Builds the attribute helper described by one metadata element. Most implementations here
	 * also add it to the given group before returning it.
	 */
	public AttributeHelper create(String name, String description, boolean mandatory, String type, AttributeGroup gr,
			Element element, Artifact muleArtifact);

}
