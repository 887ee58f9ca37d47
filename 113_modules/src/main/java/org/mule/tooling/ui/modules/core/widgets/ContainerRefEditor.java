/*
 * Combo editor listing the names of containers such as flows that a filter, built from the
 * attribute's accepted options type, admits. Accepted containers from the edited configuration
 * come first, then those known to the wider context whose names aren't already used in this file,
 * in name order. An optional empty option closes the list. When the current value holds an
 * expression it is prepended so it stays selectable, and custom values are allowed.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.util.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.expressions.ExpressionUtils;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ContainerRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class ContainerRefEditor extends EnumFieldEditor {

	/**
	 * Built lazily by getFilter on first use and reused afterwards.
	 */
	private INodeDefinitionFilter containerFilter;

	public ContainerRefEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
	}

    @Override
    public void setSelection(String newFlowRefName, List<EnumOption> options) {
        // Selection is only applied once the editor has a node and a parent page
        if (node == null || getParentPage() == null) {
            return;
        }

        // An empty or null name leaves the current selection untouched rather than clearing it.
        if (StringUtils.isEmpty(newFlowRefName)) {
            return;
        }

        super.setSelection(newFlowRefName, options);
    }

    private INodeDefinitionFilter getFilter() {
		if (containerFilter == null) {
			containerFilter = NodeDefinitionFilterFactory.createFilter(getAttributeHelper().getAcceptedOptionsType());
		}
		return containerFilter;
	}

	@Override
	public List<EnumOption> calcOptions() {
		// No current value is known here, so no expression entry is inserted.
		final List<EnumOption> results = doCalcOptions();
		addEmptyOption(results);
		return results;
	}

	@Override
	protected boolean allowsCustomValues() {
		return true;
	}

	@Override
	protected List<EnumOption> calcOptions(String value) {
		final List<EnumOption> results = doCalcOptions();
		// Placed at index 0 because an expression such as "#[vars.target]" would not appear among
		// the container names.
		if (ExpressionUtils.containsExpression(value)) {
			results.add(0, new EnumOption(value, value));
		}
		addEmptyOption(results);
		return results;
	}
	
	@Override
	protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper h) {
	    return false;
	}

	private void addEmptyOption(final List<EnumOption> results) {
		// Appended after all container names, so the empty choice sits at the end of the list.
		if ((attributeHelper).shouldAddEmptyOption()) {
			results.add(EnumOption.getEmptyOption(attributeHelper));
		}
	}

	private ContainerRefAttributeHelper getAttributeHelper() {
		return (ContainerRefAttributeHelper) (attributeHelper);
	}

	private ArrayList<EnumOption> doCalcOptions() {
		ArrayList<EnumOption> results = new ArrayList<EnumOption>();

		// Add flows from this configuration xml
		MuleConfiguration muleConfiguration = context.getMuleConfiguration();

		List<Container> containersFromAllFiles = new ArrayList<Container>(context.getFlows());
		ArrayList<Container> allContainers = new ArrayList<Container>();
		List<Container> containersFromThisFile = new ArrayList<Container>(muleConfiguration.getFlows());
		Set<String> containerNamesFromThisFile = new HashSet<String>();

		// Add all inside MuleConfiguration
		for (Container flow : containersFromThisFile) {
			// Accepted names are recorded so the second pass skips same-named containers from
			// other files.
			if (isAnyAcceptedType(flow)) {
				allContainers.add(flow);
				containerNamesFromThisFile.add(flow.getName());
			}
		}

		Comparator<Container> compareByName = new Comparator<Container>() {
			@Override
			public int compare(Container lhs, Container rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		};

		Collections.sort(containersFromThisFile, compareByName);
		// This sort orders the other-file entries; current-file entries were already added in
		// their configuration order.
		Collections.sort(containersFromAllFiles, compareByName);

		// Add Containers from other files, avoiding the ones from current file
		for (Container flow : containersFromAllFiles) {
			// Example: if this file holds "main" and the context lists "main" and "other", only
			// "other" is added here, after "main".
			if (!containerNamesFromThisFile.contains(flow.getName()) && isAnyAcceptedType(flow)) {
				allContainers.add(flow);
			}
		}

		for (Container flow : allContainers) {
			results.add(new EnumOption(flow.getName(), flow.getName()));
		}

		return results;
	}

	/**
	 * Resolves the container type's node definition through the module manager and asks the cached
	 * filter whether it accepts it.
	 */
	protected boolean isAnyAcceptedType(Container flow) {
		return getFilter().accepts(MuleCorePlugin.getModuleManager().getDefinition(flow.getType()),
				ModuleManagerNodeDefinitionResolver.get());
	}
}
