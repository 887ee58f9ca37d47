/*
 * Parameter editor holding a single expression in a labelled text field with an error marker. Its
 * value is saved and loaded under the key "expression", and validate rejects blank text. Through
 * an idle document listener with a delay of 500, edits fire ON_PARAMETER_MODIFIED on the event
 * bus. createControls must run before any other method, because scriptText is created there.
 */
package org.mule.tooling.rest.consumer.editor.builders.parameters;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.HttpConnectorEventTypes;
import org.mule.tooling.rest.consumer.editor.builders.Parameter;
import org.mule.tooling.rest.consumer.events.IParameterModifiedListener;
import org.mule.tooling.rest.consumer.widgets.LabelledTextWithErrorMarker;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ScriptParameter implements Parameter {

	/**
	 * Null until createControls runs.
	 */
	private LabelledTextWithErrorMarker scriptText;

	@Override
	public void createControls(Composite parent, IMessageFlowNode node, AttributeContext context, EventBus eventBus) {
		scriptText = new LabelledTextWithErrorMarker(parent, node, context, "Expression");
		addModifyListener(scriptText, eventBus);
	}

	@Override
	public PropertyCollectionMap getPropertiesCollection() {
		PropertyCollectionMap parameterMap = new PropertyCollectionMap();
		parameterMap.addProperty("expression", scriptText.getText());
		return parameterMap;
	}

	@Override
	public void loadFrom(PropertyCollectionMap propertyCollectionMap) {
		// A missing "expression" key loads as an empty string, which validate then reports as an
		// error.
		String expression = propertyCollectionMap.getProperty("expression", "");
		scriptText.setText(expression);
	}

	@Override
	public IStatus validate() {
		// Whitespace-only text also fails; the error is shown beside the field as well as returned
		// to the caller.
		if (StringUtils.isBlank(scriptText.getText())) {
			Status validationMessage = new Status(IStatus.ERROR, "parameters", "Attribute Expression is mandatory.");
			scriptText.showError(validationMessage.getMessage());
			return validationMessage;
		}
		scriptText.hideError();
		return Status.OK_STATUS;
	}

	/**
	 * Each modification that passes through the idle listener fires one ON_PARAMETER_MODIFIED
	 * event. The dispose listener detaches the modify listener when the text control goes away,
	 * for example when ParameterComposite disposes its content wrapper.
	 */
	private void addModifyListener(final LabelledTextWithErrorMarker control, final EventBus eventBus) {
		final IdleDocumentEventListener modifyListener = new IdleDocumentEventListener(500, new IDocumentListener() {
			
			@Override
			public void documentChanged(DocumentEvent event) {
				onContentIsModified(eventBus);
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				
			}
		}, control);
		control.addModifyListener(modifyListener);
		control.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				control.removeModifyListener(modifyListener);
			}
		});
	}

	private void onContentIsModified(final EventBus eventBus) {
		eventBus.fireEvent(new IEvent<IParameterModifiedListener>() {

			@Override
			public EventType<IParameterModifiedListener> getAssociatedType() {
				return HttpConnectorEventTypes.ON_PARAMETER_MODIFIED;
			}

			@Override
			public void dispatch(IParameterModifiedListener handler) {
				handler.onParameterModified();
			}
		});
	}

}
