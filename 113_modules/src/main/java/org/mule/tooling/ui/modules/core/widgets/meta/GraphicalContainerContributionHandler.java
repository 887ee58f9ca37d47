/*
 * Builds a GraphicalContainerDefinition instead of a plain nested container definition. It reads
 * contributesToPath first and then runs the shared nested container initialisation.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.dom4j.Namespace;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.w3c.dom.Element;

public class GraphicalContainerContributionHandler extends NestedContainerContributionHandler {

    public static final String CONTRIBUTES_TO_PATH = "contributesToPath";

	@Override
	protected NestedContainerDefinition createNodeDefinition(Namespace ns,
			Element element) {
		GraphicalContainerDefinition graphicalContainerDefinition = new GraphicalContainerDefinition();
		// parseBoolean is true only for "true" in any case; a missing attribute reads as "" and
		// gives false.
		graphicalContainerDefinition.setContributesToPath(Boolean.parseBoolean(element.getAttribute(CONTRIBUTES_TO_PATH)));
		initializeNestedContainer(graphicalContainerDefinition, ns, element);
		return graphicalContainerDefinition;
	}

}
