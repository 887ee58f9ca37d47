/*
 * A drop-down editor for a flow reference attribute. It lists flow and subflow names as options
 * and also accepts typed values that are not in the list. Both calcOptions overloads build the
 * same list through doCalcOptions and then append an empty option if the FlowAttributeHelper asks
 * for one, so that entry always comes last. doCalcOptions puts this configuration's flows first,
 * in their stored order. It then adds flows from the wider context, sorted by name, skipping names
 * already taken. The helper's flow and subflow switches decide which kinds appear.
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
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.FlowAttributeHelper;

public class FlowRefEditor extends EnumFieldEditor {

	public FlowRefEditor(AttributeContext ctx, AttributeHelper atr, Composite parent) {
		super(ctx, atr, parent);
	}
	
	public void setSelection(String newFlowRefName, List<EnumOption> options) {
		// StringUtils.isEmpty treats both null and "" as empty, so a blank name leaves the current
		// selection alone. So does a call made before a node or parent page is set.
		if (node == null || getParentPage() == null || StringUtils.isEmpty(newFlowRefName)) return;
		super.setSelection(newFlowRefName, options);
	}
	
	@Override
	protected boolean allowsCustomValues() {
		// Lets the user enter a name that is not among the listed flows.
		return true;
	}
	
	@Override
	public List<EnumOption> calcOptions() {
		ArrayList<EnumOption> results = doCalcOptions();
		addEmptyOption(results);
		return results;
	}

	@Override
	protected List<EnumOption> calcOptions(String value) {
		List<EnumOption> results = doCalcOptions();
		addEmptyOption(results);
		return results;
	}
	
	@Override
	protected boolean shouldInitDefaultProperty(PropertyCollectionMap props, AttributeHelper helper) {
		return false;
	}
	
	private void addEmptyOption(List<EnumOption> results) {
		// Assumes the helper is a FlowAttributeHelper; any other helper type throws
		// ClassCastException here.
		if (((FlowAttributeHelper) attributeHelper).shouldAddEmptyOption()) {
			results.add(EnumOption.getEmptyOption(attributeHelper));
		}
	}
	
	private ArrayList<EnumOption> doCalcOptions() {
		ArrayList<EnumOption> results = new ArrayList<EnumOption>();
		
		MuleConfiguration muleConfiguration = context.getMuleConfiguration();
		List<Container> flowsFromAllFiles = new ArrayList<Container>(context.getFlows());
		ArrayList<Container> allFlows = new ArrayList<Container>();
		List<Container> flowsFromThisFile = new ArrayList<Container>(muleConfiguration.getFlows());
		// Names seen in this configuration, used to drop duplicates by name. If "main" exists both
		// here and in the context, only the local one is kept.
		Set<String> flowNamesFromThisFile = new HashSet<String>();
		for (Container flow : flowsFromThisFile) {
			if (ModelUtils.isFlowOrSubflow(flow)) {
				allFlows.add(flow);
				flowNamesFromThisFile.add(flow.getName());
			}
		}
		Comparator<Container> compareByName = new Comparator<Container>() {
			public int compare(Container lhs, Container rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}};
		Collections.sort(flowsFromThisFile, compareByName);
		Collections.sort(flowsFromAllFiles, compareByName);
		for (Container flow : flowsFromAllFiles) {
			if (!flowNamesFromThisFile.contains(flow.getName())) {
				if (ModelUtils.isFlowOrSubflow(flow)) {
					allFlows.add(flow);
				}
			}
		}

		FlowAttributeHelper hm = (FlowAttributeHelper) getHelper();
		for (Container f : allFlows) {
			// A container is either a subflow or not, so each one is added at most once even when
			// both switches are on.
			if (hm.isSubflows() && ModelUtils.isSubflow(f)) {
				results.add(new EnumOption(f.getName(), f.getName()));
			}
			if (hm.isFlows() && !ModelUtils.isSubflow(f)) {
				results.add(new EnumOption(f.getName(), f.getName()));
			}
		}
		return results;
	}
}
