/*
 * Bridges Eclipse workspace resource notifications to the tooling event bus. resourceChanged turns
 * each notification into a list of bus events. Pre-close and pre-delete of a project yield
 * project-level events, while post-build and post-change walk the delta tree and turn each leaf
 * delta for a file in a cached project into file, open or close events. Each collected event is
 * preprocessed, which drops a closed project from the MuleRuntime cache, and then fired, in
 * collection order. Other notification types fire nothing.
 */
package org.mule.tooling.core.event.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.IEvent;

public class ResourceEventPump implements IResourceChangeListener {

    private final EventBus eventBus;

    public ResourceEventPump(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        // Starts empty so unhandled notification types fall through to the default case and fire
        // nothing.
        List<IEvent<?>> events = Collections.emptyList();
        int eventType = event.getType();
        switch (eventType) {
            case IResourceChangeEvent.PRE_CLOSE:
                // For PRE_CLOSE and PRE_DELETE the notification's resource is the project itself,
                // hence the cast.
                events = onPreClose((IProject) event.getResource());
                break;
            case IResourceChangeEvent.PRE_DELETE:
                events = onPreDelete((IProject) event.getResource());
                break;
            // Build and change notifications share the same delta walk, so a file that appears in
            // both kinds of notification yields events from each.
            case IResourceChangeEvent.POST_BUILD:
            case IResourceChangeEvent.POST_CHANGE:
                events = onResourceChange(event, event.getDelta());
                break;
            default:
                break;
        }
        // preprocess runs before fireEvent, so a closed project's cache entry is already gone when
        // listeners receive its close event.
        events.forEach(e -> {
            preprocess(e);
            fireEvent(e);
        });
    }

    private List<IEvent<?>> onResourceChange(IResourceChangeEvent event, IResourceDelta delta) {
        // A null delta throws NullPointerException with this message here rather than failing
        // later inside accept.
        Objects.requireNonNull(delta, () -> "delta should always be non-null as per event type documentation");

        List<IEvent<?>> events = new ArrayList<>();
        try {
            // The visitor's return value controls descent: inner nodes return true so their
            // children are visited, and leaves return false. Only leaves produce events, so a
            // folder with changed children emits nothing for itself.
            delta.accept(eachDelta -> {
                boolean leafNode = isLeafNode(eachDelta);
                if (leafNode) {
                    List<IEvent<?>> eventsFromDelta = visitLeafDeltaNode(eachDelta);
                    events.addAll(eventsFromDelta);
                }
                return !leafNode;
            });
        } catch (CoreException e) {
            // A failing walk is logged, and the events gathered before the failure are still
            // returned and fired.
            MuleCorePlugin.logError("There was a problem processing resource change events", e);
        }
        return events;
    }

    private boolean isLeafNode(IResourceDelta eachDelta) {
        // A delta with no affected children is a leaf, for example a changed file, or a folder
        // whose delta lists no children.
        if (eachDelta.getAffectedChildren().length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Collects the events for a leaf node of the resource delta tree, if it belongs to a cached project.
     */
    private List<IEvent<?>> visitLeafDeltaNode(IResourceDelta delta) throws CoreException {
        List<IEvent<?>> events = Collections.emptyList();

        IResource resource = delta.getResource();

        // The workspace root has no owning project, so it is skipped; resources in projects that
        // MuleRuntime has not cached produce no events.
        if (!isWorkspaceRoot(resource)) {
            IProject project = resource.getProject();

            if (MuleRuntime.isInCache(project)) {
                events = getEventsFromDelta(delta, resource, project);
            }
        }
        return events;
    }

    private boolean isWorkspaceRoot(IResource resource) {
        return resource instanceof IWorkspaceRoot;
    }

    private List<IEvent<?>> getEventsFromDelta(IResourceDelta delta, IResource resource, IProject project) throws CoreException {
        List<IEvent<?>> events = new ArrayList<>();
        // Only files generate events; folder and project leaves give an empty list.
        if (resource instanceof IFile) {
            IFile file = (IFile) resource;

            switch (delta.getKind()) {
                case IResourceDelta.ADDED:
                    events.add(FileChangedEvent.created(file));
                    // A newly added .project file in a project with Mule nature also counts as
                    // opening that project, and is reported after the created event.
                    if (".project".equals(file.getName()) && CoreUtils.hasMuleNature(project)) {
                        events.add(new MuleProjectOpenEvent(project));
                    }
                    break;
                case IResourceDelta.REMOVED:
                    events.add(FileChangedEvent.deleted(file));
                    // A removed .project file counts as closing the project, with no nature check;
                    // preprocess then evicts that project from the cache.
                    if (".project".equals(file.getName())) {
                        events.add(new MuleProjectCloseEvent(project));
                    }
                    break;
                case IResourceDelta.CHANGED:
                    // Content and marker flags are checked separately, so a delta carrying both
                    // yields two events: first CHANGED, then MARKERS.
                    if (hasFlag(delta, IResourceDelta.CONTENT)) {
                        events.add(FileChangedEvent.changed(file));
                    }
                    if (hasFlag(delta, IResourceDelta.MARKERS)) {
                        FileChangedEvent markersChanged = FileChangedEvent.markersChanged(file,
                                Arrays.asList(delta.getMarkerDeltas()));
                        events.add(markersChanged);
                    }
                    break;
                // Any other delta kind yields no events.
                default:
                    break;
            }
        }
        return events;
    }

    private List<IEvent<?>> onPreClose(IProject project) {
        // API projects get only an ApiProjectPreCloseEvent, and no Mule project events.
        if (isApiProject(project)) {
            return Arrays.asList(new ApiProjectPreCloseEvent(project));
        }

        IMuleProject muleProject = MuleRuntime.create(project);
        // A project that MuleRuntime.create maps to null gives no events.
        return muleProject == null ? Collections.emptyList() : Arrays.asList(new MuleProjectPreCloseEvent(muleProject));
    }

    private List<IEvent<?>> onPreDelete(IProject project) {
        if (isApiProject(project)) {
            return Arrays.asList(new ApiProjectPreCloseEvent(project));
        }

        IMuleProject muleProject = MuleRuntime.create(project);
        // For the same Mule project, pre-delete fires the pre-close event first and then the
        // pre-delete event.
        return muleProject == null ? Collections.emptyList() : Arrays.asList(new MuleProjectPreCloseEvent(muleProject), new MuleProjectPreDeleteEvent(muleProject));
    }

    /**
     * A CoreException from the nature check is logged and treated as not an API project.
     */
    public static boolean isApiProject(IProject project) {
        try {
            return CoreUtils.hasNature(project, "org.mule.tooling.apidesigner.apiprojectnature");
        } catch (CoreException e) {
            MuleCorePlugin.logError("Problem while getting project nature, for project: " + project.getFullPath().toOSString(), e);
        }
        return false;
    }

    /**
     * Protected so a subclass can extend this step; here it only removes a closed project from the
     * cache, using the project the close event carries.
     */
    protected void preprocess(IEvent<?> event) {
        if (event instanceof MuleProjectCloseEvent) {
            MuleProjectCloseEvent muleProjectCloseEvent = (MuleProjectCloseEvent) event;
            MuleRuntime.removeCached(muleProjectCloseEvent.getProject());
        }
    }

    protected void fireEvent(IEvent<?> event) {
        eventBus.fireEvent(event);
    }

    /**
     * True when any bit of flag is set in the delta's flags. For example, flags CONTENT|MARKERS
     * tested with MARKERS give a nonzero result.
     */
    private static boolean hasFlag(IResourceDelta delta, int flag) {
        if ((delta.getFlags() & flag) != 0) {
            return true;
        }

        return false;
    }
}
