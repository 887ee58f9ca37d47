package org.mule.tooling.maven;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.PomChangedEventHandler;
import org.mule.tooling.core.event.PomDeletedEventHandler;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Place markers on POMs 
 */
public class MavenCoordinatesValidator implements PomChangedEventHandler, PomDeletedEventHandler, IMuleProjectEventListener,
    org.mule.tooling.maven.core.event.PomDeletedEventHandler {

  /**
   * Stored as the "pomErrorKind" attribute of each marker, so markers from this check can be told
   * apart from other POM errors with the same marker type.
   */
  private static final String CONFLICTING_COORDINATES_KIND = "conflictingCoordinates";
  /**
   * Job family matched in belongsTo, so callers can join or cancel all pending refresh jobs
   * through the Eclipse job manager.
   */
  public static final String MAVEN_COORDINATES_JOB_FAMILY = "conflictingCoordinates";

  /**
   * Holds one value at a time. onPomChanged sets it and the following postPomChanged compares
   * against it.
   */
  private Optional<MavenCoordinates> mavenCoordinates = Optional.empty();
  /**
   * Markers created by this validator that are not yet scheduled for deletion. refreshMarkers
   * finds which ones to replace by their POM file.
   */
  private final List<IMarker> markers = new ArrayList<>();

  @Override
  public void onPomChanged(IResource pomResource, IProject project) {
    // Snapshot of the coordinates before the change, read back in postPomChanged.
    mavenCoordinates = this.getMavenCoordinates(project);
  }

  @Override
  public void postPomChanged(IResource resource, IProject project) {
    Optional<MavenCoordinates> newMavenCoordinates = this.getMavenCoordinates(project);
    // Optional.equals delegates to MavenCoordinates.equals, and two empty values are equal. When
    // the coordinates move, the old group loses a member and may drop to one, while the new group
    // gains one and may reach two, so both are rechecked.
    if (!mavenCoordinates.equals(newMavenCoordinates)) {
      IMuleProject[] muleProjects = getMuleProjects();
      validateAllProjects(mavenCoordinates, muleProjects);
      validateAllProjects(newMavenCoordinates, muleProjects);
    }
  }

  @Override
  public void onPomDeleted(IResource pomResource, IProject project) {
    // The deleted POM's former coordinates are no longer readable here, so every group is rebuilt.
    this.validateAllProjects();
  }

  @Override
  public void onMuleProjectOpened(IProject project) {
    // An opened project may complete a conflict with projects already sharing its coordinates.
    this.validateAllProjects(getMavenCoordinates(project), getMuleProjects());
  }

  @Override
  public void onMuleProjectPreClose(IMuleProject muleProject) {
    // Read before the close while the POM is still reachable. With no coordinates there is nothing
    // to narrow the search by, so all projects are revalidated.
    Optional<MavenCoordinates> mavenCoordinates = this.getMavenCoordinates(muleProject);
    if (mavenCoordinates.isPresent()) {
      this.validateAllProjects(mavenCoordinates, getMuleProjects());
    } else {
      this.validateAllProjects();
    }
  }

  @Override
  public void onMuleProjectClosed(IProject project) {
  }

  /**
   * Validates Maven coordinates for all workspace projects
   */
  public void validateAllProjects() {
    IMuleProject[] muleProjects = getMuleProjects();
    // Projects without a POM all fall into the Optional.empty() group, which refreshMarkers only
    // clears. Example: with a:b:1, a:b:1 and c:d:2, only the two a:b:1 POMs get markers.
    Map<Optional<MavenCoordinates>, List<IMuleProject>> projectsByMavenCoordinates =
        Arrays.stream(muleProjects).collect(Collectors.groupingBy(this::getMavenCoordinates, Collectors.toList()));
    projectsByMavenCoordinates.forEach(this::refreshMarkers);
  }

  /**
   * Validates Maven coordinates for projects that match provided coordinates.
   * 
   * @param mavenCoordinates Maven coordinates to validate.
   * @param muleProjects projects to look for the coordinates in.
   */
  private void validateAllProjects(Optional<MavenCoordinates> mavenCoordinates, IMuleProject[] muleProjects) {
    // Collect projects that match provided coordinates
    List<IMuleProject> filteredProjects = Arrays.stream(muleProjects)
        .filter(muleProject -> this.getMavenCoordinates(muleProject).equals(mavenCoordinates))
        .collect(Collectors.toList());
    // An empty list schedules a job that neither creates nor deletes anything.
    refreshMarkers(mavenCoordinates, filteredProjects);
  }

  /**
   * Remove all existing markers on the resources of {@code projects} and create a new marker if the Maven coordinates are present on at least 2
   * collected projects.
   * 
   * Failures when creating or deleting markers are logged.
   * 
   * @param mavenCoordinates coordinate of the (possible) marker.
   * @param projects list of maven mule projects
   */
  private void refreshMarkers(Optional<MavenCoordinates> mavenCoordinates, List<IMuleProject> projects) {
    // Markers are matched by POM file, not by coordinates, so every marker of this validator on
    // these POMs is replaced.
    Set<IFile> pomFilesToClean = projects.stream().map(IMuleProject::getMuleProjectDescriptorFile).collect(Collectors.toSet());
    List<IMarker> markersToDelete =
        markers.stream().filter(marker -> pomFilesToClean.contains(marker.getResource())).collect(Collectors.toList());
    // Clear matching markers
    markers.removeAll(markersToDelete);
    // Run workspace validation job
    WorkspaceJob validationJob = new WorkspaceJob("Refresh POM validation markers") {
      
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        // A conflict needs at least two projects. An empty Optional never marks, so projects
        // without a POM never conflict with each other.
        if (mavenCoordinates.isPresent() && projects.size() > 1) {
          for (IMuleProject project : projects) {
            // Markers cannot be created on resources of a closed project, so those projects are
            // skipped.
            if (project.getProject().isAccessible()) {
              IFile pomFile = project.getMuleProjectDescriptorFile();
              try {
                IMarker marker = createPomMarker(pomFile, mavenCoordinates.get());
                markers.add(marker);
              } catch (CoreException e) {
                // The failure is logged and the remaining projects still get their markers.
                MuleCorePlugin.logError("Error when creating marker for resource " + pomFile, e);
              }
            }
          }
        }
        // Old markers are deleted only after new ones are created, so a POM that stays in conflict
        // never shows without a marker.
        markersToDelete.forEach(marker -> {
          try {
            marker.delete();
          } catch (CoreException deleteException) {
            MuleCorePlugin.logError("Error when deleting marker for resource " + marker.getResource(), deleteException);
          }
        });
        // Returns OK even when some marker operations failed; those failures appear only in the
        // log.
        return Status.OK_STATUS;
      }

      @Override
      public boolean belongsTo(Object family) {
        return MAVEN_COORDINATES_JOB_FAMILY.equals(family);
      }
    };
    validationJob.setPriority(Job.SHORT);
    // Run workspace operation within a job
    validationJob.schedule();
  }

  /**
   * 
   * @param pomFile pom file to place marker on.
   * @param mavenCoordinates maven coordinates to be reported to the user as a problem description.
   * @return new marker on the {@code pomFile}.
   * @throws CoreException if the marker could not be created.
   */
  private IMarker createPomMarker(IFile pomFile, MavenCoordinates mavenCoordinates) throws CoreException {
    IMarker marker = pomFile.createMarker("org.mule.tooling.maven.pomError");
    marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    // The conflict is not tied to any POM element, so it is reported at line 1.
    marker.setAttribute(IMarker.LINE_NUMBER, 1);
    marker.setAttribute("pomErrorKind", CONFLICTING_COORDINATES_KIND);
    // Example message suffix: 'grp:app:1.0.0'.
    marker.setAttribute(IMarker.MESSAGE, "Conflicting Maven coordinates with other projects in workspace '" + mavenCoordinates + "'");
    return marker;
  }

  /**
   * Tries to get Maven coordinates from the given {@link IProject}
   *
   * @param project project used to get Maven Coordinates.
   * @return {@link Optional} of {@link MavenCoordinates}. If the project does not have a POM file the value will not be present.
   */
  private Optional<MavenCoordinates> getMavenCoordinates(IProject project) {
    IMuleProject muleProject = MuleRuntime.create(project);
    // This overload accepts a null project and returns empty for it.
    return this.getMavenCoordinates(muleProject); 
  }

  /**
  * Tries to get Maven coordinates from the given {@link IMuleProject}
  *
  * @param muleProject project used to get Maven Coordinates
  * @return {@link Optional} of {@link MavenCoordinates}. If the project does not have a POM file the value will not be present.
  */
  private Optional<MavenCoordinates> getMavenCoordinates(IMuleProject muleProject) {
    // decorate throws IllegalArgumentException if the project is not a BaseMuleProject or its
    // descriptor is not named pom.xml. That exception is not caught here.
    return Optional.ofNullable(muleProject)
        // If the POM does not exist do not decorate it
        .filter(project -> project.getMuleProjectDescriptorFile().exists())
        .map(MavenMuleProjectDecorator::decorate).map(MavenCoordinates::from);
  }

  /**
   * Container class for Maven coordinates.
   */
  public static class MavenCoordinates {
    /**
     * Any field may be null. equals and hashCode treat two nulls as equal, and toString prints
     * "null".
     */
    private final String groupId;
    private final String artifactId;
    private final String version;

    public static MavenCoordinates from(MavenMuleProjectDecorator decorated) {
      return new MavenCoordinates(decorated.getGroupId(), decorated.getArtifactId(), decorated.getVersion());
    }

    private MavenCoordinates(String groupId, String artifactId, String version) {
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.version = version;
    }

    @Override
    public String toString() {
      // Example: "grp:app:1.0.0".
      return groupId + ":" + artifactId + ":" + version;
    }

    @Override
    public int hashCode() {
      // Hashes the same three fields equals compares, with null counted as 0. Instances are
      // HashMap keys in validateAllProjects, so the two must stay consistent.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((artifactId == null) ? 0 : artifactId.hashCode());
      result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
      result = prime * result + ((version == null) ? 0 : version.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // Exact class match rather than instanceof, so a subclass never equals a MavenCoordinates.
      if (getClass() != obj.getClass())
        return false;
      MavenCoordinates other = (MavenCoordinates) obj;
      if (artifactId == null) {
        if (other.artifactId != null)
          return false;
      } else if (!artifactId.equals(other.artifactId))
        return false;
      if (groupId == null) {
        if (other.groupId != null)
          return false;
      } else if (!groupId.equals(other.groupId))
        return false;
      if (version == null) {
        if (other.version != null)
          return false;
      } else if (!version.equals(other.version))
        return false;
      return true;
    }
  }

  /**
   * The workspace's Mule projects; none when the workspace can't be read (logged).
   */
  private static IMuleProject[] getMuleProjects() {
    try {
      return MuleRuntime.getMuleProjects();
    } catch (CoreException e) {
      MavenPlugin.logError("Could not list the Mule projects", e);
      return new IMuleProject[0];
    }
  }
}
