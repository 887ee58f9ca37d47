/*
 * Provides the enum options for an error-type field by listing every error model that
 * ErrorTypesProvider returns for the current project. Types in the CORE and MULE namespaces are
 * shown bare, and others as "NAMESPACE:TYPE". Duplicate options are then collapsed.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.contribution.ErrorModel;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ErrorTypesProvider;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class ErrorTypeOptionsCalculator implements IOptionsCalculator {

	@Override
	public List<EnumOption> options(AbstractFieldEditor ed, IMessageFlowNode node) {
		// The editor and node arguments are not used; the project comes from the global design
		// context.
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		Set<ErrorModel> errorTypes = new ErrorTypesProvider(muleProject).getAllErrorModels();
		return errorTypes.stream().map(e -> {
			final String type = e.getType();
			final String namespace = e.getNamespace();
			// Case-sensitive check. For example, CORE with ROUTING gives "ROUTING", while HTTP
			// with CONNECTIVITY gives "HTTP:CONNECTIVITY".
			if (namespace.equals("CORE") || namespace.equals("MULE")) {
				return new EnumOption(type);
			} else {
				return new EnumOption(namespace + ":" + type);
			}
		}).distinct().collect(Collectors.toList());
	}
}
