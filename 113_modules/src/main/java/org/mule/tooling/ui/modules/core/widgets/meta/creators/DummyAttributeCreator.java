/*
 * Ignores every element attribute and the description. It creates a DummyHelper that carries only
 * the name and adds it to the group, so the name is still registered.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DummyHelper;
import org.w3c.dom.Element;

public class DummyAttributeCreator implements AttributeCreator {

	@Override
	public AttributeHelper create(String name, String description, boolean mandotory, String type, AttributeGroup group,
			Element element, Artifact muleArtifact) {
		DummyHelper helper = new DummyHelper(name);
		group.add(helper);
		return helper;
	}

}
