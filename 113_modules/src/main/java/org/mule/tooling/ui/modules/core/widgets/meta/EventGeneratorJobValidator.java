/*
 * Checks that a quartz event-generator job supplies exactly one of a payload file, inline text or
 * ref. validateComponent reads the quartz:payload child of the XML element and takes the text from
 * its element content. validateComponentGUI reads the same three values from the payload child
 * editor's attribute pages. Both then apply the same rules. No payload, or all three values empty,
 * gives ERROR_TEXT. More than one non-empty value gives ERROR_TEXT2. Anything else gives
 * MESSAGE_OK.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.TextElementFieldEditor;

public class EventGeneratorJobValidator implements IComponentValidator {

	/**
	 * Protected and non-final, so a subclass can replace either message.
	 */
	protected String ERROR_TEXT = "One of 'file', 'text' or 'ref' parameters should have a value.";
	
	protected String ERROR_TEXT2 = "Only one of 'file', 'text' or 'ref' parameters should have a value.";	
	
	@Override
	public Message validateComponent(DomainEditingModelObject pNode) {
	
		// XML based edit of Component
		// retrieve elements of quartz:payload - and check for file, text or ref property
		IDocumentElementNode[] childNodes;
		String fileValue = null;
		String textValue = null;
		String refValue = null;
		
		boolean found = false;
		int i = 0;
		int length = (childNodes = pNode.getChildNodes()).length;
		while (i < length) {
			IDocumentElementNode elementNode = childNodes[i];
			String nodeClass = elementNode.getXMLTagName();
			// The tag name is trimmed before the comparison, so surrounding whitespace does not
			// prevent a match.
			nodeClass = nodeClass.trim();		
			// Every child is scanned. If several quartz:payload children exist, the values of the
			// last one win.
			if (nodeClass.equals("quartz:payload")) {
				found = true;
				fileValue = elementNode.getXMLAttributeValue("file");
				textValue = elementNode.getXMLContent();
				refValue = elementNode.getXMLAttributeValue("ref");
			}
			i++;
		}
		
		if (found) {
			// Null and empty count as unset throughout. Whitespace-only text counts as a value,
			// because only the length is tested.
			if ((fileValue==null || fileValue.length()==0) && (textValue==null || textValue.length()==0) && (refValue==null || refValue.length()==0)) {
				return new ComponentValidationResult(ERROR_TEXT, 4);
			} else {
				// just make sure only one is set
				if (fileValue != null && fileValue.length()>0) {	
					if ((textValue!=null && textValue.length()!=0) || (refValue!=null && refValue.length()!=0)) {
						return new ComponentValidationResult(ERROR_TEXT2, 4);
					}
				} else if (textValue != null && textValue.length()>0 ) {
					if (refValue!=null && refValue.length()>0) {
						return new ComponentValidationResult(ERROR_TEXT2, 4);
					}
				}
			}
		} else {
			// A job element without any quartz:payload child is treated as having no value.
			return new ComponentValidationResult(ERROR_TEXT, 4);
		}
		return ValidationConstants.MESSAGE_OK;
	}

	@Override
	public Message validateComponentGUI(IMessageFlowNode node, java.util.List<IFieldEditor> editors) {
		// in the GUI mode test the 'file', 'text' and 'ref' values of the payload element (of ChildElementFieldEditor)

		ChildElementFieldEditor payloadEditor = null;
		// If the list holds several ChildElementFieldEditor instances, the last one is used as the
		// payload editor.
		for (IFieldEditor  editor: editors) {
			if (editor instanceof ChildElementFieldEditor) {
				payloadEditor = (ChildElementFieldEditor) editor;
			}
		}
		
		if (payloadEditor!=null) {
			String fileValue = null;
			String textValue = null;
			String refValue = null;

			Map<String, AttributesPropertyPage> payloadPropertyPages = payloadEditor.getAttributePages();
			// Values are collected across all attribute pages, and a matching editor on a page
			// visited later overrides an earlier one.
			for (String key: payloadPropertyPages.keySet()) {
				AttributesPropertyPage page = payloadPropertyPages.get(key);
				Collection<IFieldEditor> payloadPropertyEditors = page.getEditors().values();
				for (IFieldEditor payloadPropertyEditor: payloadPropertyEditors) {		
					String propertyId = payloadPropertyEditor.getHelper().getId();
					// An editor contributes only when both its helper id and its editor class
					// match. For example, a "file" editor of another type is ignored.
					if (propertyId.equals("file") && payloadPropertyEditor instanceof StringFieldEditor) {
						StringFieldEditor fileEditor = (StringFieldEditor) payloadPropertyEditor;
						fileValue = fileEditor.getPublicValue();
					}
					
					if (propertyId.equals("text") && payloadPropertyEditor instanceof TextElementFieldEditor) {
						TextElementFieldEditor textEditor = (TextElementFieldEditor) payloadPropertyEditor;
						textValue = textEditor.getPublicValue();
					}
					
					if (propertyId.equals("ref") && payloadPropertyEditor instanceof GlobalRefEditor) {
						GlobalRefEditor refEditor = (GlobalRefEditor) payloadPropertyEditor;
						refValue = refEditor.getPublicValue();
					}
				}
			}
			
			if ((fileValue==null || fileValue.length()==0) && (textValue==null || textValue.length()==0) && (refValue==null || refValue.length()==0)) {
				return new ComponentValidationResult(ERROR_TEXT, 4);
			} else {
				// just make sure only one is set
				if (fileValue != null && fileValue.length()>0) {	
					if ((textValue!=null && textValue.length()!=0) || (refValue!=null && refValue.length()!=0)) {
						return new ComponentValidationResult(ERROR_TEXT2, 4);
					}
				} else if (textValue != null && textValue.length()>0 ) {
					if (refValue!=null && refValue.length()>0) {
						return new ComponentValidationResult(ERROR_TEXT2, 4);
					}
				}
			}
		} else {
			// Without a payload editor, the component is reported as having none of the three
			// values.
			return new ComponentValidationResult(ERROR_TEXT, 4);
		}

		return ValidationConstants.MESSAGE_OK;
	}


}
