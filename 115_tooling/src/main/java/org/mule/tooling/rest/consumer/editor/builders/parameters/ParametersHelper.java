/*
 * Static helpers shared by parameter editors. validate marks a labelled text field with an error
 * and returns an ERROR status when its text is blank, and clears the mark otherwise.
 * addModifyListener wraps a document listener in an IdleDocumentEventListener with a delay of 500,
 * so that edits fire ON_PARAMETER_MODIFIED on the event bus. It also removes that listener again
 * when the control is disposed.
 */
package org.mule.tooling.rest.consumer.editor.builders.parameters;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.mule.tooling.rest.consumer.HttpConnectorEventTypes;
import org.mule.tooling.rest.consumer.events.IParameterModifiedListener;
import org.mule.tooling.rest.consumer.widgets.LabelledTextWithErrorMarker;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ParametersHelper {

	public static IStatus validate(LabelledTextWithErrorMarker control) {
		if (StringUtils.isBlank(control.getText())) {
			// Whitespace-only text counts as blank. The same Status is shown on the control and
			// returned to the caller.
			Status validationMessage = new Status(IStatus.ERROR, "org.mule.tooling.rest.consumer", "Attribute Name is mandatory.");
			control.showError(validationMessage.getMessage());
			return validationMessage;
		}
		control.hideError();
		return Status.OK_STATUS;
	}

	public static void addModifyListener(final LabelledTextWithErrorMarker control, final EventBus eventBus) {
		final IdleDocumentEventListener modifyListener = new IdleDocumentEventListener(500, new IDocumentListener() {
			
			@Override
			public void documentChanged(DocumentEvent event) {
				onContentIsModified(eventBus);
			}
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				
			}
		}, control);
		// The listener is removed on dispose so it does not stay registered with a control that no
		// longer exists.
		control.addModifyListener(modifyListener);
		control.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				control.removeModifyListener(modifyListener);
			}
		});
	}

	private static void onContentIsModified(final EventBus eventBus) {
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
