/*
 * Checks that a property element has exactly one of three value sources: a non-empty ref
 * attribute, a non-empty value attribute, or nested child elements. The same rule runs in two
 * places. validateComponent reads the XML model node directly, while validateComponentGUI collects
 * the same three facts from the form's field editors. No source gives the first error result, two
 * or more give the second, and exactly one gives the OK message. Both error results are built with
 * code 4.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementTableFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;

public class SpringPropertyValidator implements IComponentValidator {
	/**
	 * Reported when none of the three sources is present. A null string and an empty string both
	 * count as absent.
	 */
	private String ERROR_MESSAGE = "One of the following values required: \'value\', \'ref\' or nested element.";
	private String ERROR_MESSAGE2 = "Only one of the following values required: \'value\', \'ref\' or nested element.";

	public Message validateComponent(DomainEditingModelObject pNode) {
		String ref = pNode.getXMLAttributeValue("ref");
		String value = pNode.getXMLAttributeValue("value");
		IDocumentElementNode[] nesteds = pNode.getChildNodes();
		// Nested children count as present only when the array is non-null and has entries. A node
		// with blank attributes and an empty child array therefore fails here.
		if (((ref == null || ref.length() == 0) && (value == null || value.length() == 0)) && (nesteds == null || nesteds.length == 0)) {
			return new ComponentValidationResult(ERROR_MESSAGE, 4);
		} else {
			// True when ref appears together with value or with children, or when value appears
			// together with children. For example, ref="a" with one child matches the first
			// clause.
			if (((ref != null && ref.length() != 0) && ((value != null && value.length() != 0) || (nesteds != null && nesteds.length != 0))) || ((value != null && value.length() != 0) && (nesteds != null && nesteds.length != 0)))
				return new ComponentValidationResult(ERROR_MESSAGE2, 4);
		}
		
		return ValidationConstants.MESSAGE_OK;	
	}
	
	
	public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
		String ref = null;
		String value = null;
		// Only set to a marker string when the nested table has entries. This lets the shared
		// presence checks below treat the table like the two text fields.
		String nesteds = null;
		for (IFieldEditor editor : editors) {
			if (editor instanceof AbstractFieldEditor){
				
				String editorId = ((AbstractFieldEditor)editor).getHelper().id;
				if (editor instanceof StringFieldEditor) {	
					StringFieldEditor sfe = (StringFieldEditor)editor;
					if (editorId != null && editorId.equals("ref")) {
						ref = sfe.getPublicValue();
					}
					if (editorId != null && editorId.equals("value")) {
						value = sfe.getPublicValue();
					}
				}
				
			}
    		if (editor instanceof ChildElementTableFieldEditor){
				ChildElementTableFieldEditor tableFieldEditor = (ChildElementTableFieldEditor)editor;
				String editorId = tableFieldEditor.getHelper().id;
    			// Only the table with this id stands for nested elements. It counts as present
    			// when getDefs holds at least one entry.
    			if (editorId != null && editorId.equals("http://www.springframework.org/schema/beans/property-child")) {
					if (tableFieldEditor.getDefs() != null && tableFieldEditor.getDefs().size() != 0) {
						nesteds = "notNull";
					}	
				}
    		}
			
		}
		// Uses the same decision as validateComponent, so the form and the XML agree on which
		// combinations are errors.
		if (((ref == null || ref.length() == 0) && (value == null || value.length() == 0)) && (nesteds == null || nesteds.length() == 0)) {
			return new ComponentValidationResult(ERROR_MESSAGE, 4);
		} else {
			if (((ref != null && ref.length() != 0) && ((value != null && value.length() != 0) || (nesteds != null && nesteds.length() != 0))) || ((value != null && value.length() != 0) && (nesteds != null && nesteds.length() != 0)))
				return new ComponentValidationResult(ERROR_MESSAGE2, 4);
		}
		
		return ValidationConstants.MESSAGE_OK;
		
	}

}
