/*
 * Validates XML editor values: when an attribute is set to "custom", the same element must also
 * carry a non-empty customEvaluator attribute. Both form-editor validate overloads return null, so
 * they never report an error.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

public class CustomEvaluatorXMLValidator implements IValidator, ITypeValidator, IEntityAwareValidator {

	public int getSeverity() {
		// The same severity level applies to every message this validator returns.
		return 4;
	}

	@Override
	public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
		return null;
	}
	

	@Override
	public String validate(IProject project, String value, DomainEditingModelObject element,
			String typeSpecialization, String atrName) {
		// Only the exact value "custom" triggers the check; a null element skips it and passes.
		if (value != null && value.equals("custom")) {
			if (element != null) {
				if (element.getDocumentAttribute("customEvaluator") == null) {
					return "Custom Evaluator class required.";
				} else {
					String customEvaluatorValue = element.getDocumentAttribute("customEvaluator").getAttributeValue();
							
					// An attribute that is present but empty counts as missing, so
					// customEvaluator="" also gives the message.
					if (customEvaluatorValue == null || customEvaluatorValue.equals(""))
						return "Custom Evaluator class required.";					
				}				
			}
		}
		
		return null;
	}

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		return null;
	}	
}
