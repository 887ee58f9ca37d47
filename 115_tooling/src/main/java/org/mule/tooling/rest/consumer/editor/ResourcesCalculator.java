/*
 * Builds the dropdown options for the resource path from the RAML selected in the editor. The
 * RAML's resource paths are turned into options and sorted in ascending order, and the list is
 * empty when there is no node or the RAML location does not resolve to a URI.
 */
package org.mule.tooling.rest.consumer.editor;

import org.mule.tooling.ui.modules.core.widgets.meta.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.rest.consumer.utils.HttpEditorUtils;
import org.mule.tooling.rest.consumer.utils.RamlUtils;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute;

public class ResourcesCalculator implements IOptionsCalculator {

	@Override
	public List<EnumOption> options(AbstractFieldEditor ed, IMessageFlowNode node) {
		List<EnumOption> options = new ArrayList<EnumOption>();
		// Without a message flow node no options are offered. The same fresh list is returned
		// empty on every early exit.
		if (node == null){
			return options;
		}
		IMuleProject project = ed.getParentPage().getMuleProject();
        String selectedRamlResource = HttpEditorUtils.getSelectedRamlLocation(ed);
		String ramlURI = CoreUtils.getURIFromResource(project, selectedRamlResource);
		if (ramlURI == null){
			return options;
		}
        // The options are the resources RamlUtils.getRamlResources returns for the URI, one option
        // per entry.
        Collection<String> resources = RamlUtils.getRamlResources(ramlURI);
        for (String resource : resources) {
			options.add(new EnumOption(resource));
		}
		// Sorting happens after all options are added, so the displayed order does not depend on
		// the order the RAML lists its resources.
		EnumOption.sortOptions(options, Sort.ASC);
		return options;
	}
}
