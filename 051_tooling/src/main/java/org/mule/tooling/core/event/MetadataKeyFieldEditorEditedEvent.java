/*
 * Carries an edit made in the metadata key field editor of a message flow node. The constructor
 * captures the project, the node, and the property collections from before and after the edit.
 * dispatch passes all four, unchanged and in that order, to the listener's single callback.
 * getAssociatedType ties the event to ON_METADATA_KEY_FIELD_EDITOR_EDITED.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MetadataKeyFieldEditorEditedEvent implements IEvent<IMetadataKeyFieldEditorEditedListener> {

    private IMuleProject project;
    private IMessageFlowNode node;
    private IReadOnlyPropertyCollection previousProperties;
    /**
     * Typed as the mutable PropertyCollection, unlike the read-only view held for the previous
     * values.
     */
    private PropertyCollection newProperties;

    public MetadataKeyFieldEditorEditedEvent(IMuleProject project, IMessageFlowNode node, IReadOnlyPropertyCollection previousProperties, PropertyCollection newProperties) {
        this.project = project;
        this.node = node;
        this.previousProperties = previousProperties;
        this.newProperties = newProperties;
    }

    @Override
    public EventType<IMetadataKeyFieldEditorEditedListener> getAssociatedType() {
        return MessageFlowEventTypes.ON_METADATA_KEY_FIELD_EDITOR_EDITED;
    }

    @Override
    public void dispatch(IMetadataKeyFieldEditorEditedListener handler) {
        handler.onMetadataKeyFieldEditorEdited(project, node, previousProperties, newProperties);
    }

}
