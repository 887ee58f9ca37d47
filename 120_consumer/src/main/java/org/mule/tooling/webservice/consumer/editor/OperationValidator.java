/*
 * Validates a web service consumer node's operation attribute against the WSDL its global
 * configuration points to. The checks run in a fixed order: config present, wsdlLocation, service
 * and port set, location resolvable, service found, port found, binding uses a SOAP body,
 * operation non-blank and present on the port, and finally message part counts. The first failing
 * check's message is returned, and null means valid. The attribute-only overload always returns
 * null.
 */
package org.mule.tooling.webservice.consumer.editor;

import javax.wsdl.Binding;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.Service;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.webservice.consumer.utils.WSCEditorUtils;
import org.mule.tooling.webservice.consumer.utils.WSDLUtils;

public class OperationValidator implements IEntityAwareValidator {

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper attr) {
		return null;
	}

	@Override
	public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor fieldEditor) {
		IReadOnlyPropertyCollection properties = WSCEditorUtils.getGlobalConfigProperties(fieldEditor);

		if (properties == null) {
			return "Web Service Configuration is not properly setup. Please Review it Global Configuration";
		}

		IReadOnlyProperty wsdlLocationProperty = properties.getProperty("wsdlLocation");
		IReadOnlyProperty serviceProperty = properties.getProperty("service");
		IReadOnlyProperty portProperty = properties.getProperty("port");

		if (wsdlLocationProperty == null || serviceProperty == null || portProperty == null) {
			return "Web Service Configuration is not properly setup. Please Review it Global Configuration";
		}

		String selectedLocation = wsdlLocationProperty.getValue();
		// A script expression location can't be resolved at design time, so every later check is
		// skipped, including the required-operation check.
		if (CoreUtils.isScript(selectedLocation)) {
			return null;
		}

		String fullLocationPath = getFullLocationPath(fieldEditor, selectedLocation);
		if (fullLocationPath == null) {
			return "Invalid WSDL Location. Please Provide a valid location to continue.";
		}

		Service service = WSDLUtils.getService(fullLocationPath, serviceProperty.getValue());
		if (service == null) {
			return "Invalid WSDL Service selected.";
		}

		Port port = WSDLUtils.getPort(service, portProperty.getValue());
		if (port == null) {
			// The service was found at this point, so this message is also what a port name
			// missing from that service produces.
			return "WSDL cannot be parsed. Please check its availability and if it is well-formed.";
		}

		Binding binding = port.getBinding();
		if (!WSDLUtils.hasSoapBody(binding)) {
			return "Web Service Consumer support only Ports with SOAP Body";
		}

		// The blank-value check comes after the WSDL checks, so configuration problems are
		// reported before an empty operation.
		if (StringUtils.isBlank((String) value)) {
			return "Attribute 'Operation' is required";
		}

		// The value is cast to String, and the trimmed name is what gets looked up on the port.
		String operationName = ((String) value).trim();
		Operation operation = WSDLUtils.getOperation(port, operationName);
		if (operation == null) {
			return "Selected Operation is invalid";
		}

		Message inputMessage = WSDLUtils.getInputMessage(operation);
		Message outputMessage = WSDLUtils.getOutputMessage(operation);
		// Only checked when both messages exist; an input with 2 parts and an output with 1 part
		// gives the warning, while an operation without an output message skips it.
		if (inputMessage != null && outputMessage != null) {
			if (inputMessage.getParts().size() > 1 || outputMessage.getParts().size() > 1) {
				return "Warning: Operation Messages With More Than 1 Part Are Not Supported.";
			}
		}

		return null;
	}

	private String getFullLocationPath(IFieldEditor fieldEditor, String wsdlPath) {

		if (wsdlPath == null) {
			return null;
		}

		IMuleProject muleProject = fieldEditor.getParentPage().getMuleProject();
		String fullLocationPath = CoreUtils.getPathFromResource(muleProject, wsdlPath.trim());
		return fullLocationPath;
	}
}
