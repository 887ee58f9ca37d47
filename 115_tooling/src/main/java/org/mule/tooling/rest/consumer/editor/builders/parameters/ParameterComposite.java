/*
 * Shows one editable parameter row: a read-only type combo, a content area built by the chosen
 * type's factory, and a toolbar with a remove action. Choosing a type, including the first
 * selection made in createControls, disposes the old content and toolbar, builds a new Parameter
 * in their place, and carries its previous data over. The current Parameter in content is the
 * shared state that addParameterProperties, both loadFrom methods, validate and matches read.
 * Removing the row disposes it, lays out the parent again and fires ON_PARAMETER_REMOVED on the
 * event bus with this composite as the argument.
 */
package org.mule.tooling.rest.consumer.editor.builders.parameters;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConnectorEventTypes;
import org.mule.tooling.rest.consumer.HttpConnectorImages;
import org.mule.tooling.rest.consumer.editor.builders.Parameter;
import org.mule.tooling.rest.consumer.editor.builders.ParameterType;
import org.mule.tooling.rest.consumer.events.IParameterRemovedListener;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ParameterComposite {

	private EventBus eventBus;
	private Composite parametersListGroup;
	private Composite wrapper;
	private ComboViewer typeCombo;
	private Composite contentWrapper;
	/**
	 * Current editor for the selected type; it is replaced on each selection change and is
	 * non-null once the constructor has returned.
	 */
	private Parameter content;
	private ToolBar toolbar;
	/**
	 * Must hold at least one type, because index 0 is read both for the initial selection and as
	 * getType's fallback.
	 */
	private ParameterType[] allowedContentTypes;
	private AttributeContext attributeContext;
	private IMessageFlowNode node;

	public ParameterComposite(Composite parent, EventBus eventBus, ParameterType[] allowedContentTypes, IMessageFlowNode messageFlowNode, AttributeContext attributeContext) {
		parametersListGroup = parent;
		this.eventBus = eventBus;
		this.allowedContentTypes = allowedContentTypes;
		this.node = messageFlowNode;
		this.attributeContext = attributeContext;
		createControls();
	}

	private void createControls() {
		wrapper = new Composite(parametersListGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

		// Grid has three columns: this combo, then the content wrapper, then the toolbar.
		typeCombo = new ComboViewer(wrapper, SWT.READ_ONLY);
		typeCombo.setContentProvider(new ArrayContentProvider());
		typeCombo.setLabelProvider(new ParameterTypeLabelProvider());
		typeCombo.setInput(getContentOptions());
		// The listener is added before setSelection because JFace's setSelection notifies
		// selection listeners, and that notification is what builds content and the toolbar.
		typeCombo.addSelectionChangedListener(new ParameterTypeSelectionChanged());
		typeCombo.setSelection(new StructuredSelection(allowedContentTypes[0]));
	}

	private ParameterType[] getContentOptions() {
		return allowedContentTypes;
	}

	private ToolBar createParameterToolbar(Composite wrapper) {
		ToolBar toolbar = new ToolBar(wrapper, 4);
		ToolBarManager parametersToolbarManager = new ToolBarManager(toolbar);
		parametersToolbarManager.add(new RemoveParameterAction());
		parametersToolbarManager.update(true);
		return toolbar;
	}

	private Composite createParameterWrapper(Composite parent) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(wrapper);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);
		return wrapper;
	}

	public void addParameterProperties(PropertyCollectionMap requestBuilderProperties, int index) {
		StructuredSelection selectedElement = (StructuredSelection) typeCombo.getSelection();
		if (!selectedElement.isEmpty()) {
			ParameterType pt = (ParameterType) selectedElement.getFirstElement();
			PropertyCollectionMap properties = content.getPropertiesCollection();
			// Key format: @<namespace>/<id>;<index>
			requestBuilderProperties.addPropertyCollection("@" + pt.getNamespace() + "/" + pt.getId() + ";" + index, properties);
		}
	}

	/**
	 * Restores a saved row. A blank id, or one that matches no allowed type, is ignored and leaves
	 * the row as it was. Selecting the type first makes the listener build that type's content,
	 * which then receives the stored map.
	 */
	public void loadFrom(String parameterStoredId, PropertyCollectionMap propertyCollectionMap) {
		if (StringUtils.isBlank(parameterStoredId)) {
			return;
		}
		ParameterType parameterType = getParameterTypeFromStoredId(parameterStoredId);
		if (parameterType == null) {
			return;
		}
		typeCombo.setSelection(new StructuredSelection(new ParameterType[] { parameterType }));
		content.loadFrom(propertyCollectionMap);
	}

	/**
	 * Returns the first allowed type whose store prefix starts the id, so the array order decides
	 * the winner when one prefix begins another; null when none match.
	 */
	private ParameterType getParameterTypeFromStoredId(String parameterStoredId) {
		for (ParameterType type : allowedContentTypes) {
			if (parameterStoredId.startsWith(type.getStoreIdPrefix())) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Fills a new row from a name and a default value, passed to the content under the keys "name"
	 * and "value".
	 */
	public void loadFrom(ParameterType type, String name, String defaultValue) {
		typeCombo.setSelection(new StructuredSelection(type));
		PropertyCollectionMap parameterMap = new PropertyCollectionMap();
		parameterMap.addProperty("name", name);
		parameterMap.addProperty("value", defaultValue);
		content.loadFrom(parameterMap);
	}

	/**
	 * With no content there is nothing to check, so the row counts as valid.
	 */
	public IStatus validate() {
		if (content != null) {
			return content.validate();
		} else {
			return Status.OK_STATUS;
		}
	}

	/**
	 * True only when the current type equals the given one and the content's "name" property
	 * equals paramName exactly; a missing name reads as "" and so matches only an empty paramName.
	 */
	public boolean matches(ParameterType type, String paramName) {
		ParameterType currentType = getType();
		if (currentType.equals(type)) {
			PropertyCollectionMap propertiesCollection = content.getPropertiesCollection();
			String actualName = propertiesCollection.getProperty("name", "");
			if (actualName.equals(paramName)) {
				return true;
			}
		}
		return false;
	}

	public Composite getControl() {
		return wrapper;
	}

	/**
	 * Falls back to the first allowed type when the combo has no selection, so it does not return
	 * null.
	 */
	public ParameterType getType() {
		StructuredSelection selection = (StructuredSelection) typeCombo.getSelection();
		if (!selection.isEmpty()) {
			Object selectedElement = selection.getFirstElement();
			return (ParameterType) selectedElement;
		} else {
			return allowedContentTypes[0];
		}
	}

	private void notifyParameterRemoved() {
		eventBus.fireEvent(new IEvent<IParameterRemovedListener>() {

			@Override
			public EventType<IParameterRemovedListener> getAssociatedType() {
				return HttpConnectorEventTypes.ON_PARAMETER_REMOVED;
			}

			@Override
			public void dispatch(IParameterRemovedListener handler) {
				handler.onParameterRemoved(ParameterComposite.this);
			}
		});
	}

	/**
	 * Disposes the whole row, lays out the parent so the remaining rows close the gap, and only
	 * then notifies listeners, which receive the already disposed composite.
	 */
	private class RemoveParameterAction extends Action {

		public RemoveParameterAction() {
			super("Remove Parameter");
			this.setImageDescriptor(HttpConnectorImages.REMOVE_PARAMETER_IMAGE);
		}

		@Override
		public void run() {
			wrapper.dispose();
			parametersListGroup.layout();
			notifyParameterRemoved();
		}
	}

	private class ParameterTypeSelectionChanged implements ISelectionChangedListener {

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// The old data is read before its widgets are disposed, because
			// getPropertiesCollection reads the text out of those widgets.
			PropertyCollectionMap currentData = null;
			if (content != null) {
				currentData = content.getPropertiesCollection();
			}
			if (toolbar != null) {
				toolbar.dispose();
			}
			if (contentWrapper != null) {
				contentWrapper.dispose();
				content = null;
			}
			contentWrapper = createParameterWrapper(wrapper);
			ParameterType pt = getType();
			content = pt.getFactory().create();
			content.createControls(contentWrapper, node, attributeContext, eventBus);
			if (currentData != null) {
				content.loadFrom(currentData);
			}
			// The toolbar is rebuilt after the content wrapper so that it stays the last child,
			// which puts it in the right-hand grid column.
			toolbar = createParameterToolbar(wrapper);
		}

	}

	private class ParameterTypeLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			// Shows each type through its toString.
			return element.toString();
		}

	}
}
