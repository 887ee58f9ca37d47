package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

/**
 * Validates a whole component, either from its XML element or from its editors in the UI.
 */
public interface IComponentValidator {

	/**
	 * Validates an XML component (model element)
	 * @param element
	 * @return the validation message
	 */
	public Message validateComponent(DomainEditingModelObject element);

	/**
	 * Validates a message flow GUI representation of a component
	 * @param node
	 * @param editors
	 * @return the validation message
	 */
	public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors);

}
