/*
 * Supplies the option list for an editor field with the names of global containers in the editor's
 * project. options reaches the project through getMuleProject, then scans the flows of every
 * cached configuration. The node argument is not used.
 */
package org.mule.tooling.ui.modules.core.exceptionstrategy;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class GlobalExceptionStrategyCalculator implements IOptionsCalculator {

	@Override
	public List<EnumOption> options(AbstractFieldEditor editor, IMessageFlowNode node) {
		// The same list is returned on both paths, so a missing project yields an empty list,
		// never null.
		List<EnumOption> exceptionStrategies = new ArrayList<EnumOption>();

		final IMuleProject muleProject = getMuleProject(editor);
		if (muleProject != null) {
			List<MuleConfiguration> configurations = muleProject.getConfigurationsCache().getConfigurations();
			for (MuleConfiguration muleConfiguration : configurations) {
				List<Container> flows = muleConfiguration.getFlows();
				for (Container container : flows) {
					// Only the suffix is tested: a type such as "x-global" is included and "x" is
					// not. Containers matching in several configurations are added once per match,
					// so duplicates are possible.
					if (container.getType().endsWith("-global")) {
						exceptionStrategies.add(new EnumOption(container.getName()));
					}
				}
			}
			return exceptionStrategies;
		}else{
			return exceptionStrategies;
		}
	}

	/**
	 * Follows editor, parent page, attribute context and then project. It returns null as soon as
	 * any link is null, so callers must handle a missing project.
	 */
	protected IMuleProject getMuleProject(AbstractFieldEditor ed) {
		if (ed != null) {
			AttributesPropertyPage parentPage = ed.getParentPage();
			if (parentPage != null) {

				AttributeContext context = parentPage.getContext();
				if (context != null) {
					return context.getProject();
				}
			}
		}
		return null;
	}

}
