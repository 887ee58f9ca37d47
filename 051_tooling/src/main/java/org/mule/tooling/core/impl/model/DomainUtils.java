/*
 * Links Mule application projects with their domains. It finds the workspace domain project for a
 * Maven dependency, packages a domain into a jar, and keeps POM markers in step with domain
 * resolution and extension conflicts. Validation runs in background jobs, most of which join one
 * shared job group sized by a system property. Each job looks up the current markers on the POM,
 * then creates or deletes markers of its own kind. The two nested listeners drive this from
 * project events: one reacts to domain resolution succeeding or failing, the other re-checks
 * extensions when projects open or are about to close.
 */
package org.mule.tooling.core.impl.model;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.event.DomainChangedEventHandler;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.packageManager.IExportPackageManager;
import org.mule.tooling.core.packageManager.MuleExportStatus;
import org.mule.tooling.core.packageManager.PackagingOptions;
import org.mule.tooling.core.utils.JobUtils;
import org.mule.tooling.core.utils.StudioFileUtils;
import org.mule.tooling.model.project.MuleExtension;

public class DomainUtils {

  private static final String PROP_DOMAIN_VALIDATION_THREAD_COUNT = "org.mule.tooling.domain.validation.threadCount";
  /**
   * Read once at class load from the system property, defaulting to 8; a value that is not an
   * integer makes Integer.parseInt throw, and the class then fails to initialise.
   */
  public static final int DOMAIN_VALIDATION_THREAD_COUNT = Integer.parseInt(System
					  .getProperty(PROP_DOMAIN_VALIDATION_THREAD_COUNT, "8"));
  /**
   * Created with the thread count above and joined by the domain-resolution jobs and the
   * open-project validation job.
   */
  private static final JobGroup DOMAIN_VALIDATION_JOB_GROUP = JobUtils.createJobGroup("Domain validation", DOMAIN_VALIDATION_THREAD_COUNT);
  
  public static final Set<String> GLOBAL_ELEMENTS_BLOCK_LIST = Sets
    .newHashSet("http://www.garletia.org/schema/mule/api-gateway/autodiscovery",
          "http://www.garletia.org/schema/mule/ee/core/object-store-caching-strategy");

  public static String getDeployableArtifactName(IMuleProject muleProject) {
    // Reads the POM descriptor afresh on each call and asks for the final artifact name under
    // default packaging options with no extra properties.
    return PomMuleProjectModel.create(muleProject.getMuleProjectDescriptorFile())
                                        .getArtifactFinalName(PackagingOptions.DEFAULT, new Properties());
  }

  public static Optional<IMuleDomainProject> findDomainProject(MavenDependency dependency) throws CoreException {
    List<IMuleDomainProject> domainProjects = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);
    // Matches on full coordinates including classifier, so a dependency with a null classifier or
    // version matches no domain project; when several match, findAny may return any one of them.
    return domainProjects.stream().filter(domainProject -> DomainMavenDependencyComparator
                                              .correspondsTo(dependency, domainProject.getMavenCoordinates()))
                             .findAny();
  }

  public static Optional<IMuleDomainProject> findDomainProjectSafely(MavenDependency dependency) {
    try {
      return findDomainProject(dependency);
    } catch (CoreException e) {
      // The failure is logged with the dependency's coordinates and turned into an empty result,
      // so callers see it the same as finding no matching project.
      MuleCorePlugin.logError("Error while fetching domain project for dependency "
          + DomainMavenDependencyComparator.toGavString(dependency), e);
    }
    return Optional.empty();

  }

  public static File buildDomainArtifactIfNeeded(IMuleDomain domain, IProgressMonitor monitor) {
    File outputFile = null;

    // A domain found among the workspace domain projects is packaged afresh. Any other domain must
    // be an IExternalDomain, and the cast below throws ClassCastException for a different kind.
    final Optional<IMuleDomainProject> maybeDomainProject = DomainUtils.findDomainProjectSafely(domain.getMavenCoordinates());
    if (maybeDomainProject.isPresent()) {
      IMuleDomainProject domainProject = maybeDomainProject.get();
      final String deployableArtifactName = getDeployableArtifactName(domainProject);
      final PackagingRequest packagingRequest = DefaultPackagingRequest.builder(domainProject)
                                                    .outputFile(new File(StudioFileUtils.getTempDirectory(),
                                                                         deployableArtifactName + ".jar"))
                                                    .build();
      final MuleExportStatus exportStatus = IExportPackageManager.get().export(packagingRequest, monitor);
      // A failed export leaves outputFile null, so callers must handle a null result.
      if (exportStatus.isOk()) {
        outputFile = exportStatus.getExportedProject().get();
      }
    } else {
      IExternalDomain externalDomain = (IExternalDomain) domain;
      outputFile = externalDomain.getArtifactFile();
    }
    return outputFile;
  }

  public static MavenDependency toDomainDependencyCoordinates(MavenDependency domainCoordinates) {
    // Keeps the given coordinates but sets the mule-domain classifier and provided scope.
    return PojoMavenDependencyBuilder.copyFrom(domainCoordinates)
            .withClassifier("mule-domain")
            .withScope(MavenDependency.Scope.PROVIDED)
            .build();
  }
  
  public static void validateChildrenApplicationExtensions(IMuleDomainProject domainProject) {
    try {
      // Each child is validated in its own scheduled job; if the children cannot be listed, the
      // failure is logged and no child is checked.
      for (IMuleApplicationProject childProject : domainProject.getChildProjects()) {
        validateDomainExtensions(childProject);
      }
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while retrieving all child projects for domain " + domainProject.getName(), e);
    }
  }
  
  public static void validateDomainExtensions(IMuleApplicationProject project) {
    // The work runs later in a workspace job, so this method returns at once, before anything has
    // been checked.
    WorkspaceJob validationJob = new WorkspaceJob("Refresh POM validation markers") {
      
      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        // A closed project or an inaccessible POM is skipped silently, and the job still reports
        // OK.
        if (project.getProject().isAccessible()) {
          IMuleDomain domain = project.getDomain();
          IFile pomFile = project.getMuleProjectDescriptorFile();
          if (pomFile.isAccessible()) {
            // The existing markers are fetched before any new ones are made, and the lazy stream
            // below filters only this array, so the markers created here are not deleted. Creating
            // first and deleting afterwards means the POM keeps its current warnings while the job
            // runs.
            final IMarker[] markers = pomFile.findMarkers("org.mule.tooling.maven.moduleConflict", true, IResource.DEPTH_INFINITE);
            Stream<IMarker> markersToDelete = Arrays.stream(markers)
                .filter(marker -> marker.getAttribute("pomErrorKind", "other").equals("conflictingExtension"));
            
            Stream<MuleExtension> conflictingExtensions = findConflictingExtensions(project, domain);
            conflictingExtensions.forEach(extension -> {
              try {
                // The extension's name and scope are stored on the marker so the extension can be
                // identified from the marker alone.
                IMarker marker = createPomMarker(pomFile, "conflictingExtension", "There is a multiple definition both in application and linked domain (" + domain.getDomainName() + ") of module " + extension.getName() + ". Right-click for a quick fix.", IMarker.SEVERITY_WARNING);
                marker.setAttribute("conflictingMuleExtensionName", extension.getName());
                marker.setAttribute("conflictingMuleExtensionScope", extension.getScope());
              } catch (CoreException e) {
                MuleCorePlugin.logError("Error when creating marker for resource " + pomFile, e);
              }
            });
            
            // A marker that fails to delete is logged, and the rest are still processed.
            markersToDelete.forEach(marker -> {
              try {
                marker.delete();
              } catch (CoreException e) {
                MuleCorePlugin.logError("Error when deleting marker for resource " + marker.getResource(), e);
              }
            });
          }
        }
        return Status.OK_STATUS;
      }
    };

    // With the project as its scheduling rule, this job does not run alongside other jobs holding
    // a conflicting rule on the same project.
    validationJob.setRule(project.getProject());
    validationJob.setPriority(Job.SHORT);
    validationJob.schedule();
  }
  
  public static Stream<MuleExtension> findConflictingExtensions(IMuleProject project, IMuleDomain domain) {
    List<MuleExtension> projectExtensions = project.getMuleProjectModel().getMuleExtensions();
    // A project with no domain has nothing to conflict with, so the result is an empty stream.
    List<MuleExtension> domainExtensions = domain == null ? Collections.emptyList() : domain.getMuleExtensions();
    // Matching ignores version and scope: an application extension g:a:1.0 and a domain extension
    // g:a:2.0 count as a conflict. The stream is lazy and reads both lists only when it is
    // consumed.
    return projectExtensions.stream().filter(extension -> domainExtensions.stream()
      .anyMatch(domainExtension -> DomainUtils.correspondingExtension(extension, domainExtension)));
  }

  private static boolean correspondingExtension(MuleExtension extension1, MuleExtension extension2) {
    // The first extension's artifact and group ids must be non-null, because equals is called on
    // them.
    MavenDependency dependency1 = MavenUtils.getDependency(extension1);
    MavenDependency dependency2 = MavenUtils.getDependency(extension2);
    if (dependency1.getArtifactId().equals(dependency2.getArtifactId())
        && dependency1.getGroupId().equals(dependency2.getGroupId())) {
      return true;
    }
    return false;
  }
  
  public static void validateExtensions(IMuleProject project) {
    // An application is checked against its own domain, and a domain re-checks each child
    // application; any other project kind is ignored.
    if (MuleProjectKind.APPLICATION.classifies(project)) {
      validateDomainExtensions(MuleProjectKind.APPLICATION.adapt(project));
    } else if (MuleProjectKind.DOMAIN.classifies(project)) {
      validateChildrenApplicationExtensions(MuleProjectKind.DOMAIN.adapt(project));
    }
  }

  /**
   * Schedules one job per application project; the exception can only come from listing the
   * projects.
   */
  public static void validateAllApplicationProjects() throws CoreException {
    List<IMuleApplicationProject> applicationProjects = MuleRuntime.getMuleApplicationProjects();
    for (IMuleApplicationProject applicationProject : applicationProjects) {
      validateDomainExtensions(applicationProject);
    }
  }
  
  static IMarker createPomMarker(IFile pomFile, String pomErrorKind, String message, int severity) throws CoreException {
    final IMarker marker = pomFile.createMarker("org.mule.tooling.maven.moduleConflict");
    marker.setAttribute(IMarker.SEVERITY, severity);
    marker.setAttribute(IMarker.LINE_NUMBER, 1);
    marker.setAttribute("pomErrorKind", pomErrorKind);
    marker.setAttribute(IMarker.MESSAGE, message);
    return marker;
  }

  /**
   * Adds or clears the domainNotFound marker on an application's POM according to whether its
   * domain resolved.
   */
  public static class DomainResolutionValidator implements DomainChangedEventHandler {

    @Override
    public void onDomainChangedSuccessfully(IMuleApplicationProject applicationProject, IMuleDomain domain) {
      IFile muleProjectDescriptorFile = applicationProject.getMuleProjectDescriptorFile();
      WorkspaceJob validationJob = new WorkspaceJob("Domain not found marker creation") {

        @Override
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
          // When the domain resolves, at most one matching marker is removed.
          Optional<IMarker> domainNotFoundMarker = findDomainNotFoundMarker(muleProjectDescriptorFile);
          if (domainNotFoundMarker.isPresent()) {
            IMarker marker = domainNotFoundMarker.get();
            marker.delete();
          }
          return Status.OK_STATUS;
        }

      };
      validationJob.setPriority(Job.SHORT);
      // Shares the domain validation job group with the other validation jobs in this class.
      validationJob.setJobGroup(DOMAIN_VALIDATION_JOB_GROUP);
      validationJob.schedule();
    }

    @Override
    public void onDomainChangedFailed(IMuleApplicationProject applicationProject, MavenDependency domainDependency) {
      // The coordinates are formatted before scheduling, so the job's message reads, for example,
      // Could not retrieve domain g:shared-domain:1.0.0.
      final String domainGav = DomainMavenDependencyComparator.toGavString(domainDependency);
      IFile muleProjectDescriptorFile = applicationProject.getMuleProjectDescriptorFile();
      WorkspaceJob validationJob = new WorkspaceJob("Domain not found marker creation") {

        @Override
        public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
          final Optional<IMarker> existingMarker = findDomainNotFoundMarker(muleProjectDescriptorFile);
          // An earlier marker found here is removed before the new error marker is added.
          if (existingMarker.isPresent()) {
            existingMarker.get().delete();
          }
          createPomMarker(muleProjectDescriptorFile, "domainNotFound", "Could not retrieve domain " + domainGav,
                          IMarker.SEVERITY_ERROR);

          return Status.OK_STATUS;
        }

      };
      validationJob.setJobGroup(DOMAIN_VALIDATION_JOB_GROUP);
      validationJob.setPriority(Job.SHORT);
      validationJob.schedule();
    }

    final Optional<IMarker> findDomainNotFoundMarker(IFile muleProjectDescriptorFile) throws CoreException {
      // If the workspace does not yet know the file, its folder is refreshed one level deep, so a
      // POM written straight to disk is picked up before its markers are read.
      if (!muleProjectDescriptorFile.exists()) {
        muleProjectDescriptorFile.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
      }
      // DEPTH_ZERO limits the search to the POM file itself; subtypes of the marker type are
      // included.
      final IMarker[] markers = muleProjectDescriptorFile.findMarkers("org.mule.tooling.maven.pomError", true, IResource.DEPTH_ZERO);
      Optional<IMarker> domainNotFoundMarker = Arrays.stream(markers)
          .filter(marker -> marker.getAttribute("pomErrorKind", "other").equals("domainNotFound")).findAny();
      return domainNotFoundMarker;
    }

  }
  
  public static class DomainExtensionsValidator implements IMuleProjectEventListener {

    @Override
    public void onMuleProjectOpened(IProject project) {
      validateProjectExtensions(project);
    }

    @Override
    public void onMuleProjectClosed(IProject project) {}
    
    private void validateProjectExtensions(IProject project) {
      // Runs as a system job in the shared group; when the opened project has a Mule project, only
      // that project's extensions are checked.
      Job validateExtensionsJob = Job.createSystem("Validating domain extensions",
          monitor -> {
            try {
              // Without a Mule project for the opened project, every application project is validated.
              IMuleProject muleProject = MuleRuntime.create(project);
              if (muleProject == null) {
                DomainUtils.validateAllApplicationProjects();
              } else {
                DomainUtils.validateExtensions(muleProject);
              }
            } catch (CoreException e) {
              MuleCorePlugin.logError("Error while validating domain extensions", e);
            }
          });
      validateExtensionsJob.setJobGroup(DOMAIN_VALIDATION_JOB_GROUP);
      validateExtensionsJob.schedule();
    }

    @Override
    public void onMuleProjectPreClose(IMuleProject muleProject) {
      // Unlike the open path, this job is not added to the shared validation group.
      Job.createSystem("Validating domain extensions",
          monitor -> {
              DomainUtils.validateExtensions(muleProject);
          }).schedule();
    }

  }
  
}
