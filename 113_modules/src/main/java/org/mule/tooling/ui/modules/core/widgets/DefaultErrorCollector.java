/*
 * Gathers validation messages for a dialog host from three sources in a fixed order. First come
 * the field editors on the host's AttributesPropertyPage pages, including editors inside composite
 * editors and nested child-element editors. Next are the node's attribute-group requirements,
 * checked against a PropertyCollectionMap filled from the editors' current values. Last is the
 * node's component validator. A holder drops MESSAGE_OK, so the returned list holds only real
 * findings, in the order they were found.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.Severity;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractChildElementFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ICompositeEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroupRequirement;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

class DefaultErrorCollector implements ErrorsCollector<ISimpleHost> {

	private DefaultErrorCollector() {
	}

	/**
	 * The only way to obtain an instance, because the constructor is private.
	 */
	static DefaultErrorCollector newErrorCollector() {
		return new DefaultErrorCollector();
	}

	@Override
	public List<org.mule.tooling.core.validation.Message> getErrorsFrom(ISimpleHost host) {
		Composite[] allPages = host.getAllPages();

		// Pages that are not AttributesPropertyPage are ignored by every check below.
		List<AttributesPropertyPage> attributePropertyPages = CoreUtils.filterByType(allPages, AttributesPropertyPage.class);

		IMessageHolder holder = new MultiMessgeHolder();

		findErrorFromFieldEditors(attributePropertyPages, holder);
		// The map is built from the live editors, so requirements judge unsaved edits rather than
		// the stored node.
		PropertyCollectionMap propertyCollectionMap = createPropertyCollectionMapFrom(attributePropertyPages);
		findErrorFromRequirements(host, propertyCollectionMap, holder);

		findErrorFromComponentValidator(host, attributePropertyPages, holder);

		return holder.getMessages();

	}

	private void findErrorFromFieldEditors(Collection<AttributesPropertyPage> attributePropertyPages, IMessageHolder holder) {
		for (AttributesPropertyPage currentPage : attributePropertyPages) {
			Collection<IFieldEditor> outerEditors = currentPage.getEditors().values();
			// Keyed by helper id in insertion order. An editor that repeats an id replaces the
			// earlier one but keeps its position, so each id is validated once.
			Map<String, IFieldEditor> allEditorsById = new LinkedHashMap<>();
			collectAllEditors(outerEditors, allEditorsById);

			Collection<IFieldEditor> editors = allEditorsById.values();
			findErrorsInFieldEditor(editors, holder);
		}
	}

	private PropertyCollectionMap createPropertyCollectionMapFrom(List<AttributesPropertyPage> attributePropertyPages) {
		PropertyCollectionMap propCollectionMap = new PropertyCollectionMap();
		for (AttributesPropertyPage currentPage : attributePropertyPages) {

			Collection<IFieldEditor> outerEditors = currentPage.getEditors().values();
			Map<String, IFieldEditor> allEditorsById = new LinkedHashMap<>();
			collectAllEditors(outerEditors, allEditorsById);

			// Only AbstractFieldEditor instances write into the map.
			List<AbstractFieldEditor> abstractFieldEditors = CoreUtils.filterByType(allEditorsById.values(),
					AbstractFieldEditor.class);
			for (IFieldEditor currentEditor : abstractFieldEditors) {
				// Every page writes into one shared map, so a key written on a later page
				// overwrites the same key from an earlier page.
				currentEditor.saveTo(null, propCollectionMap);
			}
		}
		return propCollectionMap;
	}

	private void findErrorsInFieldEditor(Collection<IFieldEditor> editors, IMessageHolder holder) {
		for (IFieldEditor currentEditor : editors) {
			// Editors for name helpers are tested before the type checks and reported through
			// getError in the same way as other AbstractFieldEditor instances.
			if (currentEditor.getHelper() instanceof AttributeReader.NameHelper) {
				AbstractFieldEditor fieldEditor = (AbstractFieldEditor) currentEditor;
				holder.addMessage(fieldEditor.getError());
			} else if (currentEditor instanceof AbstractFieldEditor) {
				AbstractFieldEditor fieldEditor = (AbstractFieldEditor) currentEditor;
				holder.addMessage(fieldEditor.getError());
			} else if (currentEditor instanceof AbstractChildElementFieldEditor) {
				AbstractChildElementFieldEditor childElementFieldEditor = (AbstractChildElementFieldEditor) currentEditor;
				// A disabled child-element editor is skipped entirely, including its inner pages.
				if (childElementFieldEditor.isEnabled()) {
					org.mule.tooling.core.validation.Message errorMessage = childElementFieldEditor.validate();
					holder.addMessage(errorMessage);
					// Example: a required nested element captioned "Header" with zero definitions
					// adds "Nested element 'Header' is required", on top of whatever validate
					// returned.
					if (childElementFieldEditor.getHelper().isRequired() && childElementFieldEditor.getDefs().size() == 0) {
						String requiredMessage = "Nested element '" + childElementFieldEditor.getHelper().getCaption()
								+ "' is required";
						holder.addMessage(MessageBuilder.newErrorMessage(requiredMessage).build());
					}
					if (childElementFieldEditor.getAttributePages() != null) {
						Collection<AttributesPropertyPage> innerPages = childElementFieldEditor.getAttributePages().values();
						// Recursion applies the same rules to the inner pages at any depth.
						findErrorFromFieldEditors(innerPages, holder);
					}
				}
			}
			else if(currentEditor instanceof CustomEditor ce){
				IStatus status = ce.validate();
				// A null or OK status adds nothing. Otherwise the status severity code is mapped
				// to a Severity for the message.
				if(status!=null && !Status.OK_STATUS.equals(status)){
					holder.addMessage(MessageBuilder.newMessage(status.getMessage(), Severity.fromCode(status.getSeverity())).build());
				}
			}
		}
	}

	/**
	 * Flattens the editor tree depth-first, with each parent placed before its children.
	 */
	private static void collectAllEditors(Collection<IFieldEditor> editors, Map<String, IFieldEditor> allEditors) {
		for (IFieldEditor editor : editors) {
			String id = editor.getHelper().getId();
			allEditors.put(id, editor);
			if (editor instanceof ICompositeEditor) {
				ICompositeEditor composite = (ICompositeEditor) editor;
				List<IFieldEditor> children = composite.getChildren();
				collectAllEditors(children, allEditors);
			}
		}
	}

	private void findErrorFromRequirements(ISimpleHost host, PropertyCollectionMap propertyCollectionMap,
			IMessageHolder messageHolder) {
		IMessageFlowNode currentNode = host.getNode();
		if (currentNode != null) {
			NodeDefinition definition = currentNode.getDefinition();
			if (definition != null) {
				AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
				// Nested definitions skip the attribute-group requirements even when the meta
				// service is present.
				if (service != null && !(definition instanceof NestedDefinition)) {
					List<AttributeGroupRequirement> requirements = service.getAttributeGroupRequirements();
					for (AttributeGroupRequirement requirement : requirements) {
						messageHolder.addMessage(requirement.validate(propertyCollectionMap));
					}
				}
			}
		}
	}

	private void findErrorFromComponentValidator(ISimpleHost host, List<AttributesPropertyPage> attributePropertyPages,
			IMessageHolder messageHolder) {
		IMessageFlowNode currentNode = host.getNode();
		if (currentNode == null) {
			return;
		}
		NodeDefinition definition = currentNode.getDefinition();
		if (definition == null) {
			return;
		}
		AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
		if (service == null) {
			return;
		}
		IComponentValidator componentValidator = service.getComponentValidator();
		if (componentValidator != null) {
			// The component validator receives only the top-level editors of each page, not the
			// children of composite editors.
			List<IFieldEditor> editors = getFieldEditorsFrom(attributePropertyPages);
			Message componentValidationResult = componentValidator.validateComponentGUI(currentNode, editors);
			// a validator written to the older contract answers null for a valid component
			if (componentValidationResult != null && componentValidationResult != ValidationConstants.MESSAGE_OK) {
				messageHolder.addMessage(componentValidationResult);
			}
		}

	}

	private List<IFieldEditor> getFieldEditorsFrom(List<AttributesPropertyPage> attributePropertyPages) {
		List<IFieldEditor> editors = new ArrayList<>();
		for (AttributesPropertyPage attributesPropertyPage : attributePropertyPages) {
			for (IFieldEditor fieldEditor : attributesPropertyPage.getEditors().values()) {
				editors.add(fieldEditor);
			}
		}
		return editors;
	}

	private interface IMessageHolder {
		void addMessage(Message message);

		List<Message> getMessages();
	}

	/**
	 * getMessages returns this list itself, so callers see later additions.
	 */
	private static class MultiMessgeHolder implements IMessageHolder {
		private List<Message> messages = new ArrayList<Message>();

		@Override
		public void addMessage(Message message) {
			// This is an identity comparison, so only the shared MESSAGE_OK constant is dropped.
			if (message != ValidationConstants.MESSAGE_OK) {
				messages.add(message);
			}
		}

		@Override
		public List<Message> getMessages() {
			return messages;
		}
	}
}
