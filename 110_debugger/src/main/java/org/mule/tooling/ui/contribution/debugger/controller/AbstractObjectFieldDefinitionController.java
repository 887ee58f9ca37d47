/*
 * Connects a field-definition tree viewer to the debugger's EventBus and leaves to subclasses how
 * a message is shown. Construction installs the tree's content and label providers and registers
 * one MULE_MESSAGE_ARRIVED handler, which moves to the UI thread before calling populateData.
 * dispose unregisters that same handler and has to be called to stop updates.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.view.IObjectFieldDefinitionEditor;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * Binds a tree of field definitions to the debugger's bus: each message that arrives is shown through
 * {@link #populateData} on the UI thread.
 */
public abstract class AbstractObjectFieldDefinitionController {

    private final IObjectFieldDefinitionEditor editor;
    private final EventBus eventBus;
    /**
     * Kept so that dispose can unregister the very instance bind registered, since a fresh lambda
     * would not match it.
     */
    private INewMuleMessageArrivedHandler messageArrivedHandler;

    public AbstractObjectFieldDefinitionController(IObjectFieldDefinitionEditor editor, EventBus eventBus) {
        this.editor = editor;
        this.eventBus = eventBus;
        // bind runs during construction, so an override of bind or populateData sees subclass
        // fields still unset.
        bind();
    }

    protected void bind() {
        editor.getPayloadTreeViewer().setContentProvider(new ObjectFieldDefinitionTreeContentProvider());
        editor.getPayloadTreeViewer().setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeNodeLabelProvider()));
        // Events may be fired from the debugger client's thread, so asyncExec queues the widget
        // work on the UI thread and returns at once.
        messageArrivedHandler = (muleMessageInfo, exceptionThrown) -> Display.getDefault()
                .asyncExec(() -> populateData(muleMessageInfo, exceptionThrown));
        eventBus.registerListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, messageArrivedHandler);
    }

    protected abstract void populateData(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown);

    public void dispose() {
        eventBus.unRegisterListener(DebuggerEventTypes.MULE_MESSAGE_ARRIVED, messageArrivedHandler);
    }

    public IObjectFieldDefinitionEditor getEditor() {
        return editor;
    }

    public EventBus getEventBus() {
        return eventBus;
    }
}
