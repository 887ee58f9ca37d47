/*
 * Checks that a component's class is given in exactly one place: on the component itself or
 * through a nested object element. validateComponent works on the XML model and
 * validateComponentGUI on the form's field editors. Each returns MESSAGE_OK when the rule holds
 * and an error message otherwise.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.StringFieldEditor;

public class ComponentClassValidator implements IComponentValidator {

	/**
	 * Message for the form check; ERROR_MESSAGE below is used by the XML check.
	 */
	protected String ERROR_MESSAGE_UI = "Class value must be set either providing a Class Name or Defining an Object. Not in Both";
	protected String ERROR_MESSAGE = "Class value must be set either in 'Component' element or in 'singleton-object' nested element. Not in Both";
	
	@Override
	public Message validateComponent(DomainEditingModelObject pNode) {
		
		String classValue = pNode.getXMLAttributeValue("class");
		// With a non-empty class attribute, a nested singleton-object that also has a non-empty
		// class is a conflict; spring-object children are not looked at on this path.
		if (classValue != null && classValue.length() != 0) {
			boolean found = false;
			
			for (IDocumentElementNode elementNode : pNode.getChildNodes()) {
				
				String nodeClass = elementNode.getXMLTagName();
				nodeClass = nodeClass.trim();
				if (nodeClass.equals("singleton-object")) {
					String cv = elementNode.getXMLAttributeValue("class");
					if (cv != null) {
						if (cv.length() > 0) {
							found = true;
						}
					}					
				}
			}
			
			if (found) {
				return MessageBuilder.newErrorMessage(ERROR_MESSAGE).build();
			}
		} else {
			// Without a class attribute, at least one child must supply it: a singleton-object
			// with a non-empty class or a spring-object with a non-empty bean. Otherwise the same
			// error message is returned.
			boolean found = false;
			for (IDocumentElementNode elementNode : pNode.getChildNodes()) {
				
				String nodeClass = elementNode.getXMLTagName();
				nodeClass = nodeClass.trim();
				if (nodeClass.equals("singleton-object")) {
					String cv = elementNode.getXMLAttributeValue("class");
					if (cv != null) {
						if (cv.length() > 0) {
							found = true;
						}
					}					
				}
				if (nodeClass.equals("spring-object")) {
					String cv = elementNode.getXMLAttributeValue("bean");
					if (cv != null) {
						if (cv.length() > 0) {
							found = true;
						}
					}					
				}
				
			}
			
			if (!found) {
				return MessageBuilder.newErrorMessage(ERROR_MESSAGE).build();
			}
		}
		
		
		return ValidationConstants.MESSAGE_OK;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Message validateComponentGUI(IMessageFlowNode node, List<IFieldEditor> editors) {
		String classValue = null;
		IFieldEditor classEditor = null;
		// The class editor is found by helper id; if several editors have id 'class', the last one
		// wins.
		for (IFieldEditor editor : editors) {
			String editorId = null;
			if (editor instanceof AbstractFieldEditor) {
				editorId = ((AbstractFieldEditor)editor).getHelper().id;
				if (editorId != null) {
					if (editorId.equals("class")) {
						classEditor = editor;
					}
				}
			}
		}
		// When the class editor is not a StringFieldEditor, or none was found, neither check runs
		// and the result is OK.
		if (classEditor instanceof StringFieldEditor) {
			StringFieldEditor sfe = (StringFieldEditor) classEditor;
			classValue = sfe.getPublicValue();
			if (classValue != null && classValue.length() != 0) {
				// class value is set in Component element
				// check if any of inner singleton objects is set also about class, then error
				for (IFieldEditor editor : editors) {
					// The object-factory editor is recognised by its helper id and cast to
					// ChildElementFieldEditor; its text shows which nested object type is chosen.
					String edId = editor.getHelper().id;
					if (edId != null) {
						if (edId.equals("http://www.garletia.org/schema/mule/core/abstract-object-factory")) {
							ChildElementFieldEditor childEditor = (ChildElementFieldEditor) editor;
							String text = childEditor.getText();
							text = text.trim();
							// Only a singleton-object whose class property is non-empty conflicts
							// here; if the collection holds several class properties, the last one
							// is checked.
							if (text != null && text.length() > 0 && text.startsWith("core:singleton-object")) {
								if (childEditor.getPropertyCollection() != null) {
									Property classProperty = null;
									for (Property p : childEditor.getPropertyCollection().getProperties()) {
										if (p.getName() != null && p.getName().equals("class")) {
											classProperty = p;
										}
									}
									if (classProperty != null) {
										if (classProperty.getValue() != null && classProperty.getValue().length() > 0) {
											return MessageBuilder.newErrorMessage(ERROR_MESSAGE_UI).build();
										}
									}
								}

							}
						}
					}
				}
			} else {
				// class value is not set in Component element, so a nested object must define it
				for (IFieldEditor editor : editors) {
					String edId = editor.getHelper().id;
					if (edId != null) {
						if (edId.equals("http://www.garletia.org/schema/mule/core/abstract-object-factory")) {
							ChildElementFieldEditor childEditor = (ChildElementFieldEditor) editor;
							String text = childEditor.getText();
							text = text.trim();
							// A spring-object needs a non-empty bean and a singleton-object a
							// non-empty class; any other text, a missing collection or an empty
							// value gives the error.
							if (text != null && text.length() > 0 && (text.startsWith("core:singleton-object") || text.startsWith("core:spring-object"))) {
								if (childEditor.getPropertyCollection() != null) {
									Property classProperty = null;
									for (Property p : childEditor.getPropertyCollection().getProperties()) {
										// The property to check depends on the chosen object type:
										// bean for spring-object, class otherwise.
										if (text.startsWith("core:spring-object")) {
											if (p.getName() != null && p.getName().equals("bean")) {
												classProperty = p;
											}
										} else {
											if (p.getName() != null && p.getName().equals("class")) {
												classProperty = p;
											}
										}
									}
									if (classProperty == null || classProperty.getValue() == null || classProperty.getValue().length() == 0) {
										return MessageBuilder.newErrorMessage(ERROR_MESSAGE_UI).build();
									}
								} else {
									return MessageBuilder.newErrorMessage(ERROR_MESSAGE_UI).build();
								}

							} else {
								return MessageBuilder.newErrorMessage(ERROR_MESSAGE_UI).build();
							}
						}
					}
				}
			}

		}

		// Also reached when no editor carries the object-factory id.
		return ValidationConstants.MESSAGE_OK;
	}

}
