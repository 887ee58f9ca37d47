/*
 * Checks that a value is given for an inner object. It checks both the node's stored XML content
 * and the value field shown in the editor form.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TextElementFieldEditor;

public class SalesforceInnerObjectValueValidator implements IComponentValidator {

	private String ERROR_TEXT = "Value text should be specified for salesforce:inner-object"; 
		
	
	@Override
  public Message validateComponent(DomainEditingModelObject pNode) {
	  try {
	      String xmlContent = pNode.getXMLContent();
	      if (xmlContent == null || xmlContent.length() == 0) {
	      	return MessageBuilder.newErrorMessage(ERROR_TEXT).build();
	      }
      } catch (Throwable e) {
      	e.printStackTrace();
      }
	  return null;
  }

	@Override
	public Message validateComponentGUI(IMessageFlowNode pNode, List<IFieldEditor> pFields) {
		try {
			String xmlContent = null;
			// Scans the editors for one whose helper id is "value" and that is a
			// TextElementFieldEditor. If several match, the last one's public value is the one
			// checked.
			for (IFieldEditor fieldEditor : pFields) {
				 if (fieldEditor instanceof AbstractFieldEditor) {
					 String name = ((AbstractFieldEditor) fieldEditor).getHelper().id;
					 if (name != null) {
						 if (name.equals("value") && (fieldEditor instanceof TextElementFieldEditor)) {
							// Get actual value of fieldEditor
							TextElementFieldEditor tef = (TextElementFieldEditor)fieldEditor;
							xmlContent = tef.getPublicValue();
						 }
					 }
				 }
			 }
			// When no such editor exists, xmlContent stays null, which also gives the error
			// message.
			if (xmlContent == null || xmlContent.length() == 0) {
				return MessageBuilder.newErrorMessage(ERROR_TEXT).build();
			}
		 } catch (Throwable e) {
		    e.printStackTrace();
		 }
		return ValidationConstants.MESSAGE_OK;
	}

}
