/*
 * Declares one callback that takes a metadata element, an artifact and an existing attribute
 * helper; it returns nothing, so its work is a side effect.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.w3c.dom.Element;

public interface AttributeHelperComponentCreator {

	public void createAndRegister(Element element, Artifact muleArtifact, AttributeHelper attributeHelper);

}
