// Stand-in for outside code: the XML editor's validating walk. It resolves the element model of every
// element (resolveElement, given by the subclass), numbers the elements that count as entities in
// document order, and reports through the IProblemReporter: required attributes that are missing or
// empty, attribute values that the attribute's validator refuses, inner text that the element's text
// validator refuses, children that the parent's model does not allow, and what each element model's
// own validate/validateChildren finds.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentTextNode;

public abstract class DomainValidatorVisitor {

	protected final IProblemReporter reporter;
	protected final IProject project;
	private int counter;

	public DomainValidatorVisitor(IProblemReporter reporter, IProject project) {
		this.reporter = reporter;
		this.project = project;
	}

	/** The model of the element namespace:localName under parent (null at the top), or null when unknown. */
	protected abstract ElementModel resolveElement(String namespace, String localName, boolean isGlobal, ElementModel parent,
			DomainEditingModelObject parentNode);

	/** A further check of every attribute written, whatever its model says. */
	protected void customValudate(IDocumentAttributeNode attribute, IProject project, String value, DomainEditingModelObject element, int number) {
	}

	/** Whether a required attribute of the element must be written. */
	protected boolean checkElementAttributeToRequiredValidation(String tag, String namespace, String attributeName) {
		return true;
	}

	/** How the element is named in the messages. */
	protected String getElementNameForValidaionMessage(String tag, String namespace) {
		return tag;
	}

	/** A further check of an element's inner text: the problem's message, or null. */
	protected String validateElementInnerText(DomainEditingModelObject element, String value) {
		return null;
	}

	/** Walks the tree under root. */
	public void visit(DomainEditingModelObject root) {
		counter = 0;
		ElementModel model = resolveElement(root.getNamespace(), root.getLocalName(), false, null, null);
		walk(root, model, 0);
	}

	private void walk(DomainEditingModelObject node, ElementModel model, int number) {
		if (model != null && model.shouldIncNumber()) {
			number = ++counter;
		}
		LinkedHashMap<IDocumentElementNode, ElementModel> childMap = new LinkedHashMap<>();
		for (IDocumentElementNode c : node.getChildNodes()) {
			DomainEditingModelObject child = (DomainEditingModelObject) c;
			childMap.put(child, resolveElement(child.getNamespace(), child.getLocalName(), child.isGlobal(), model, node));
		}
		if (model != null) {
			validateAttributes(node, model, number);
			validateText(node, model, childMap, number);
			model.validate(node, childMap, reporter, number);
			model.validateChildren(node, childMap, reporter, number);
			for (Map.Entry<IDocumentElementNode, ElementModel> e : childMap.entrySet()) {
				ElementModel childModel = e.getValue();
				if (childModel != null && !model.isAllowedChild(childModel)) {
					DomainEditingModelObject child = (DomainEditingModelObject) e.getKey();
					reporter.accept(IStatus.ERROR, child.getOffset(), startTagEnd(child),
							"Element: " + getElementNameForValidaionMessage(child.getLocalName(), child.getNamespace())
									+ " is not allowed to be child of element "
									+ getElementNameForValidaionMessage(node.getLocalName(), node.getNamespace()), number);
				}
			}
		}
		for (Map.Entry<IDocumentElementNode, ElementModel> e : childMap.entrySet()) {
			walk((DomainEditingModelObject) e.getKey(), e.getValue(), number);
		}
	}

	private void validateAttributes(DomainEditingModelObject node, ElementModel model, int number) {
		DomainEditingModelObject target = model.reportOnParent() && node.getParentNode() != null ? (DomainEditingModelObject) node.getParentNode() : node;
		HashSet<AttributeModel> properties = model.getAllProperties();
		if (properties != null) {
			for (AttributeModel property : properties) {
				String name = property.getName();
				IDocumentAttributeNode written = node.getDocumentAttribute(name);
				if (written == null) {
					if (property.isRequired() && !property.isComplex()
							&& checkElementAttributeToRequiredValidation(node.getLocalName(), node.getNamespace(), name)) {
						reporter.accept(IStatus.ERROR, target.getOffset(), startTagEnd(target), "Attribute: " + name + " is required for element "
								+ getElementNameForValidaionMessage(node.getLocalName(), node.getNamespace()), number);
					}
					continue;
				}
				String value = written.getAttributeValue();
				if (value.isEmpty() && property.isRequired() && !property.isAcceptsEmptyValue()
						&& checkElementAttributeToRequiredValidation(node.getLocalName(), node.getNamespace(), name)) {
					reporter.accept(IStatus.ERROR, written.getNameOffset(), written.getValueOffset() + written.getValueLength(),
							"Attribute: " + name + " of element " + getElementNameForValidaionMessage(node.getLocalName(), node.getNamespace())
									+ " must not be empty", number);
					continue;
				}
				ITypeValidator validator = property.getValidator();
				if (validator != null) {
					String message = validator.validate(project, value, node, property.getTypeSpecialization(), name);
					if (message != null) {
						reporter.accept(validator.getSeverity(), written.getValueOffset(), written.getValueOffset() + written.getValueLength(), message, number);
					}
				}
			}
		}
		for (IDocumentAttributeNode attribute : node.getNodeAttributes()) {
			customValudate(attribute, project, attribute.getAttributeValue(), node, number);
		}
	}

	private void validateText(DomainEditingModelObject node, ElementModel model, Map<IDocumentElementNode, ElementModel> childMap, int number) {
		ElementModel.InnerTextValidator textValidator = model.getTextValidator();
		if (textValidator != null && textValidator.getValidator() != null) {
			DomainEditingModelObject holder = node;
			if (textValidator.getTagName() != null) {
				holder = null;
				for (IDocumentElementNode child : childMap.keySet()) {
					DomainEditingModelObject c = (DomainEditingModelObject) child;
					if (c.getLocalName().equals(textValidator.getTagName()) || c.getXMLTagName().equals(textValidator.getTagName())) {
						holder = c;
						break;
					}
				}
			}
			IDocumentTextNode text = holder == null ? null : holder.getTextNode();
			if (text != null) {
				ITypeValidator validator = textValidator.getValidator();
				String message = validator.validate(project, text.getText().trim(), holder, null, null);
				if (message != null) {
					reporter.accept(validator.getSeverity(), text.getOffset(), text.getOffset() + text.getLength(), message, number);
				}
			}
		}
		IDocumentTextNode own = node.getTextNode();
		if (own != null) {
			String message = validateElementInnerText(node, own.getText().trim());
			if (message != null) {
				reporter.accept(IStatus.ERROR, own.getOffset(), own.getOffset() + own.getLength(), message, number);
			}
		}
	}

	private static int startTagEnd(DomainEditingModelObject node) {
		int end = node.getStartTagEnd();
		return end < 0 ? node.getOffset() + node.getLength() : end;
	}
}
