/*
 * Reports a change to a project's POM resource in one of two phases, chosen by an int kind. The
 * factory methods fileChanged and postFileChanged set the kind, and dispatch switches on it to
 * call onPomChanged or postPomChanged on the handler. Both kinds share the POM_CHANGED event type,
 * so a single handler receives both phases.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomChangedEvent implements IEvent<PomChangedEventHandler> {

    /**
     * Kind codes read by dispatch; only these two values are handled there.
     */
    public static final int FILE_CHANGED = 0;
    public static final int POST_CHANGE = 1;
    private IResource resource;
    private IProject project;
    private int kind;

    private PomChangedEvent(IResource resource, IProject project, int kind) {
        this.resource = resource;
        this.project = project;
        this.kind = kind;
    }

    private PomChangedEvent(IResource resource, int kind) {
        this.resource = resource;
        this.kind = kind;
    }


    public static PomChangedEvent fileChanged(IResource resource, IProject project) {
        return new PomChangedEvent(resource, project, FILE_CHANGED);
    }


    public static PomChangedEvent postFileChanged(IResource resource, IProject muleProject) {
        return new PomChangedEvent(resource, muleProject, POST_CHANGE);
    }

    @Override
    public EventType<PomChangedEventHandler> getAssociatedType() {
        return CoreEventTypes.POM_CHANGED;
    }

    @Override
    public void dispatch(PomChangedEventHandler handler) {
        // Any kind other than FILE_CHANGED or POST_CHANGE throws IllegalArgumentException; the two
        // factory methods only ever produce these two values.
        switch (kind) {
            case FILE_CHANGED:
                handler.onPomChanged(this.resource, project);
                break;
            case POST_CHANGE:
                handler.postPomChanged(this.resource, project);
                break;
            default:
                throw new IllegalArgumentException("Unknown event kind " + kind);
        }

    }

}
