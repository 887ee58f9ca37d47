/*
 * Checks that a custom evaluator value is given when the sibling evaluator is set to "custom". The
 * XML path reads the element's evaluator attribute. The form path scans the page's editors for an
 * enum editor whose label contains "Evaluator:".
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;

import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IEntityAwareValidator;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;

public class CustomJobEvaluatorValidator implements IValidator, ITypeValidator, IEntityAwareValidator {

	@Override
	public String validate(IProject project, String value, DomainEditingModelObject element,
			String typeSpecialization, String atrName) {
		// Returns the message when the element's evaluator is "custom" and this value is null or
		// empty.
		if (element != null && element.getDocumentAttribute("evaluator") != null) {
			String v = element.getDocumentAttribute("evaluator").getAttributeValue();
			if (v != null && v.equals("custom") && (value == null || value.equals(""))) {
				return "Custom Evaluator required.";
			}
		}
		
	    if (!value.equals("")){  
	    	return "Custom Evaluator shouldn't be here.";
		}
	    
		return null;
	}

	@Override
	public String validate(Object value, AttributeContext context, AttributeHelper helper) {
		String vl = value.toString();
		// An optional helper with an empty value passes at once.
		if (!helper.isRequired() && (vl == null || vl.isEmpty())) {
			return null;
		}

		return "VALIDATE_UNIMPLEMENTED";
	}

	@Override
	public String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor) {
		// These are all editors on the parent page, visited in insertion order.
		LinkedHashMap<String, IFieldEditor> fields = editor.getParentPage().getEditors();
		Set<String> keys = fields.keySet();
		
		for(String key: keys) {
			IFieldEditor field = fields.get(key);

			try {
				// Any non-enum editor throws ClassCastException here, and the catch below skips
				// it.
				EnumFieldEditor enumFieldEditor = (EnumFieldEditor) field;
				if(enumFieldEditor == null || enumFieldEditor.getLabel() == null) {
					continue;
				}

				String labelToStringValue = enumFieldEditor.getLabel().toString();
				// A label containing "Evaluator:" marks the evaluator selector, and the first such
				// editor set to custom decides the result.
				if(labelToStringValue.indexOf("Evaluator:") >= 0) {
					if(enumFieldEditor.getPublicValue().equals("custom")) {
						if( value == null|| (value != null && value.equals(""))) {
							return "Custom Evaluator required.";
						}
					}
				}
			}
			catch (Exception e) {
				// Do nothing
			}
		}

		return null;
	}

	public int getSeverity() {
		return 4;
	}
}
