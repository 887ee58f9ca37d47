/*
 * Checks that a JMS endpoint has a connector-ref, either from the XML element's attribute or from
 * the GUI editors. Both paths end in validateConnectorRef, so they produce the same messages.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;

/**
 * Validates JMS Endpoint settings
 */
public class JMSEndpointValidator implements IComponentValidator {

	private String CONNECTOR_REF_VALIDATION_MESSAGE = "'connector-ref' attribute is required";

	/**
	 * Null or empty text yields an info-level message rather than an error; any other text, even
	 * whitespace, returns MESSAGE_OK.
	 */
	protected Message validateConnectorRef(String value) {
		if (value == null || value.length() == 0) {
			return MessageBuilder.newInfoMessage(CONNECTOR_REF_VALIDATION_MESSAGE).build();
		}
		return ValidationConstants.MESSAGE_OK;
	}

	@Override
	public Message validateComponent(DomainEditingModelObject node) {
		String connectorRefValue = node.getXMLAttributeValue("connector-ref");
		return validateConnectorRef(connectorRefValue);
	}

	@Override
	public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
		// Starts as null, so when no editor with id connector-ref is a GlobalRefEditor, the result
		// is the missing-value message. If several editors match, the last one's value wins.
		String connectorRefValue = null;
		for (IFieldEditor iFieldEditor : editors) {
			AttributeHelper helper = iFieldEditor.getHelper();
			// Editors without a helper have no id to match and are skipped.
			if (helper == null) {
				continue;
			}
			String id = helper.getId();
			if ("connector-ref".equals(id) && iFieldEditor instanceof GlobalRefEditor) {
				GlobalRefEditor connectorRefEditor = (GlobalRefEditor) iFieldEditor;
				connectorRefValue = connectorRefEditor.getPublicValue();
			}
		}
		return validateConnectorRef(connectorRefValue);
	}

}
