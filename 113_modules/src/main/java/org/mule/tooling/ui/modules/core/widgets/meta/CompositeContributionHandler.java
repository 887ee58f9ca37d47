/*
 * Handles a contribution element that names a palette element to hide and the composite element it
 * stands in for. handleElement reads three attributes and rejects the element if any is blank. It
 * then registers the skip with both the definitions helper and the palette, and records the
 * skipped element as the alternative for the composite. It contributes no NodeDefinition of its
 * own, so its whole effect lies in these registrations.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.IContributionElementHandler;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.messageflow.editor.DefinitionsHelper;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.palette.utils.PaletteHelper;
import org.w3c.dom.Element;

/**
 * Processes elements declaring that the element 'elementToSkipId' should be
 * ignored in the palette and used as the alternative for the composite element 'compositeElementId'.
 */
public class CompositeContributionHandler implements IContributionElementHandler<NodeDefinition> {

	@Override
	public NodeDefinition handleElement(Namespace ns, Element el, Artifact muleArtifact, IModuleLoaderHandler handler) throws CoreException {
		String category = el.getAttribute("elementToSkipCategory");
		String id = el.getAttribute("elementToSkipId");
		String compositeElement = el.getAttribute("compositeElementId");
		// Blank covers empty and whitespace-only values. All three attributes are required, and a
		// blank one stops with a CoreException before anything is registered.
		if (StringUtils.isBlank(category) || StringUtils.isBlank(id) || StringUtils.isBlank(compositeElement)) {
			throw new CoreException(null);
		}
		DefinitionsHelper.addDefinitionToSkip(id, category);
		PaletteHelper.INSTANCE.addDefinitionToSkip(id, category);
		DefinitionsHelper.addAlternativeForConnector(compositeElement, id);
		return null;
	}

}
