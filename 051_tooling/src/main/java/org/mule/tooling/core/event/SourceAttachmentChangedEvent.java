/*
 * Announces a changed source attachment path for a server definition. Instances come only from
 * enterpriseSourcesChanged because the constructor is private. dispatch forwards the definition
 * and path to enterpriseSourcesBundleAttachmentChanged, and the event is typed
 * ON_EE_SOURCES_CHANGED.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class SourceAttachmentChangedEvent implements IEvent<ISourceAttachmentEventListener> {
    private IServerDefinition definition;
    private IPath sourceAttachmentPath;

    /**
     * The only way to build this event; the path is stored as given.
     */
    public static SourceAttachmentChangedEvent enterpriseSourcesChanged(IServerDefinition definition, IPath path) {
        return new SourceAttachmentChangedEvent(definition, path);
    }

    private SourceAttachmentChangedEvent(IServerDefinition definition, IPath sourcePath) {
        this.definition = definition;
        this.sourceAttachmentPath = sourcePath;
    }

    @Override
    public EventType<ISourceAttachmentEventListener> getAssociatedType() {
        return CoreEventTypes.ON_EE_SOURCES_CHANGED;
    }

    @Override
    public void dispatch(ISourceAttachmentEventListener handler) {
        handler.enterpriseSourcesBundleAttachmentChanged(this.definition, this.sourceAttachmentPath);
    }

}
