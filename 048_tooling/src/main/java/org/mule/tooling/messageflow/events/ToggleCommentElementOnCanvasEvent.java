/*
 * Event reporting that a canvas element's comment state was toggled, carrying the new state, the
 * project, the configuration file, the configuration model and the node. The type key
 * ON_COMMENT_TOGGLED_FOR_ELEMENT_ON_CANVAS routes it to ICommentToggledOnCanvasListener handlers.
 */
package org.mule.tooling.messageflow.events;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ToggleCommentElementOnCanvasEvent implements IEvent<ICommentToggledOnCanvasListener> {

    private final IMessageFlowEntity node;
    private final IFile configFile;
    private final MuleConfiguration muleConfig;
    /**
     * Holds the state after the toggle as given by the caller; this class never changes or inverts
     * it.
     */
    private boolean isCommented;
    private IMuleProject project;

    /**
     * The node is the third argument here, but dispatch passes it last to the listener.
     */
    public ToggleCommentElementOnCanvasEvent(boolean isCommented, IMuleProject project, IMessageFlowEntity node, IFile configFile, MuleConfiguration muleConfig) {
        this.isCommented = isCommented;
        this.project = project;
        this.node = node;
        this.configFile = configFile;
        this.muleConfig = muleConfig;
    }

    public EventType<ICommentToggledOnCanvasListener> getAssociatedType() {
        return EditPartEventTypes.ON_COMMENT_TOGGLED_FOR_ELEMENT_ON_CANVAS;
    }

    @Override
    public void dispatch(ICommentToggledOnCanvasListener handler) {
        // All five values are passed as stored, so every handler sees the same snapshot no matter
        // how many handlers the event reaches.
        handler.onCommentToggledOnCanvas(this.isCommented, this.project, this.configFile, this.muleConfig, this.node);
    }
}
