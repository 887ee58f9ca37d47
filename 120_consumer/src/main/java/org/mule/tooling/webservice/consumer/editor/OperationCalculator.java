/*
 * Builds the option list for an operation field. It reads wsdlLocation, service and port from the
 * editor's global configuration, resolves the WSDL path in the project, looks up the port and
 * offers the port's operation names sorted in ascending order. A missing property, an unresolved
 * path or an unknown port gives an empty, mutable list instead of null.
 */
package org.mule.tooling.webservice.consumer.editor;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Port;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.Sort;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class OperationCalculator implements IOptionsCalculator {

	@Override
	public List<EnumOption> options(AbstractFieldEditor abstractFieldEditor, IMessageFlowNode messageFlowNode) {

		IReadOnlyPropertyCollection properties = WSCEditorUtils.getGlobalConfigProperties(abstractFieldEditor);

		if (properties != null) {
			IReadOnlyProperty wsdlLocationProperty = properties.getProperty("wsdlLocation");
			IReadOnlyProperty serviceProperty = properties.getProperty("service");
			IReadOnlyProperty portProperty = properties.getProperty("port");

			if (wsdlLocationProperty != null && serviceProperty != null && portProperty != null) {

				// The location is trimmed before it is resolved against the project, so "
				// wsdl/a.wsdl " and "wsdl/a.wsdl" reach the same file.
				String fullLocationPath = getFullLocationPath(abstractFieldEditor, wsdlLocationProperty.getValue());
				if (fullLocationPath != null) {

					Port port = WSDLUtils.getPort(fullLocationPath, serviceProperty.getValue(), portProperty.getValue());
					if (port != null) {
						List<EnumOption> options = new ArrayList<EnumOption>();

						String[] operationNames = WSDLUtils.getOperationNames(port);

						for (String operationName : operationNames) {
							options.add(new EnumOption(operationName));
						}

						// Sorting in place after all names are added keeps the dropdown order
						// independent of the order the port lists its operations.
						EnumOption.sortOptions(options, Sort.ASC);

						return options;
					}
				}
			}
		}

		return new ArrayList<>();
	}

	private String getFullLocationPath(AbstractFieldEditor abstractFieldEditor, String wsdlPath) {

		// A null location returns before the project is looked up.
		if (wsdlPath == null) {
			return null;
		}

		IMuleProject muleProject = abstractFieldEditor.getParentPage().getMuleProject();
		String fullLocationPath = CoreUtils.getPathFromResource(muleProject, wsdlPath.trim());
		return fullLocationPath;
	}
}
