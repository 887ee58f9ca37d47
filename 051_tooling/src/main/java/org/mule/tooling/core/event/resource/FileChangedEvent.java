/*
 * Describes one change to a workspace file: its kind (created, deleted, content changed or markers
 * changed) and, for marker changes, the marker deltas involved. The factory methods pick the kind,
 * and every factory except markersChanged stores an empty delta list. Query methods filter those
 * deltas by delta kind or marker type, and getMuleProject resolves the owning Mule project on each
 * call. dispatch hands the whole event to onFileChanged, so listeners read these queries
 * themselves. equals and hashCode both use kind, file and deltas.
 */
package org.mule.tooling.core.event.resource;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class FileChangedEvent implements IEvent<FileChangedEventListener> {

    /**
     * MARKERS is the only kind whose factory takes a delta list.
     */
    public static enum ChangeType {
        CREATED,
        DELETED,
        CHANGED,
        MARKERS
    }

    ;

    public static FileChangedEvent changed(IFile file) {
        return new FileChangedEvent(file, ChangeType.CHANGED);
    }

    public static FileChangedEvent created(IFile file) {
        return new FileChangedEvent(file, ChangeType.CREATED);
    }

    public static FileChangedEvent deleted(IFile file) {
        return new FileChangedEvent(file, ChangeType.DELETED);
    }

    public static FileChangedEvent markersChanged(IFile file, List<IMarkerDelta> markerDeltas) {
        return new FileChangedEvent(file, ChangeType.MARKERS, markerDeltas);
    }

    private final IFile file;
    private final ChangeType changeType;
    private final List<IMarkerDelta> markerDeltas;

    /**
     * Stores an empty list instead of null, so the marker queries return false or empty lists for
     * these kinds.
     */
    private FileChangedEvent(IFile file, ChangeType changeType) {
        this(file, changeType, Collections.emptyList());
    }

    /**
     * Any kind can be paired with deltas through this public constructor; a null list here would
     * make markerTypeChanged and getDeltasOfKind throw NullPointerException.
     */
    public FileChangedEvent(IFile file, ChangeType changeType, List<IMarkerDelta> markerDeltas) {
        this.file = file;
        this.changeType = changeType;
        this.markerDeltas = markerDeltas;
    }

    /**
     * True if any delta's marker is the given type or one of its subtypes, per
     * IMarkerDelta.isSubtypeOf; always false for the empty list that non-MARKERS factories store.
     */
    public boolean markerTypeChanged(final String markerType) {
        return markerDeltas.stream().anyMatch(marker -> marker.isSubtypeOf(markerType));
    }

    /**
     * Throws NullPointerException only if the event was built with a null kind through the public
     * constructor.
     */
    public boolean isEventType(ChangeType type) {
        return changeType.equals(type);
    }

    /**
     * Checks whether the file is in the current output location of its Mule project.
     *
     * @return true if in output location
     */
    public boolean isInOutputLocation() {
        // When no Mule project can be resolved the answer is false rather than an error, so files
        // in closed or missing projects count as outside the output location.
        return this.getMuleProject().map(project -> CoreUtils.isInTargetLocation(project, this.getFile()))
                .orElse(false);
    }

    public IFile getFile() {
        return file;
    }

    public ChangeType getChangeType() {
        return changeType;
    }


    /**
     * Each of the three marker getters returns a new list filtered by IResourceDelta kind. For
     * example, deltas of kinds ADDED, REMOVED, ADDED give two from getAddedMarkers and one from
     * getRemovedMarkers.
     */
    public List<IMarkerDelta> getAddedMarkers() {
        return getDeltasOfKind(IResourceDelta.ADDED);
    }

    public List<IMarkerDelta> getChangedMarkers() {
        return getDeltasOfKind(IResourceDelta.CHANGED);
    }

    public List<IMarkerDelta> getRemovedMarkers() {
        return getDeltasOfKind(IResourceDelta.REMOVED);
    }

    private List<IMarkerDelta> getDeltasOfKind(int kind) {
        // collect builds a fresh list, so callers changing the result do not touch markerDeltas.
        return markerDeltas.stream().filter(delta -> delta.getKind() == kind).collect(Collectors.toList());
    }

    /**
     * Not cached: each call asks MuleRuntime.create again. It returns empty when the project is
     * absent, nonexistent or closed, or when create returns null.
     */
    public Optional<IMuleProject> getMuleProject() {
        final IProject project = file.getProject();

        final Optional<IMuleProject> muleProject;
        // The project may be missing, deleted or closed
        if (project != null && project.exists() && project.isAccessible()) {
            muleProject = Optional.ofNullable(MuleRuntime.create(project));
        } else {
            muleProject = Optional.empty();
        }
        return muleProject;
    }

    @Override
    public EventType<FileChangedEventListener> getAssociatedType() {
        return CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED;
    }

    @Override
    public void dispatch(FileChangedEventListener handler) {
        handler.onFileChanged(this);
    }

    @Override
    public int hashCode() {
        // The same three fields that equals compares are combined with multiplier 31, so equal
        // events hash alike; a null field contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((changeType == null) ? 0 : changeType.hashCode());
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        result = prime * result + ((markerDeltas == null) ? 0 : markerDeltas.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FileChangedEvent other = (FileChangedEvent) obj;
        // Enum kinds compare by identity.
        if (changeType != other.changeType) {
            return false;
        }
        if (file == null) {
            if (other.file != null) {
                return false;
            }
        } else if (!file.equals(other.file)) {
            return false;
        }
        // Deltas compare through List.equals, element by element in order, so the same deltas in
        // another order make two events unequal.
        if (markerDeltas == null) {
            if (other.markerDeltas != null) {
                return false;
            }
        } else if (!markerDeltas.equals(other.markerDeltas)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Marker deltas are left out of the string.
        return "FileChangedEvent [changeType=" + changeType + ", file=" + file + "]";
    }

}
