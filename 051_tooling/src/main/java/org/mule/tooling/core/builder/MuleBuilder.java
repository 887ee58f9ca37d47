package org.mule.tooling.core.builder;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Mule builder.
 */
public class MuleBuilder extends IncrementalProjectBuilder {

  /**
   * A validation strategy to be used for full validation of resources
   */
  private static final NormalFileValidation NORMAL_VALIDATION_STRATEGY = new NormalFileValidation();

  /**
   * Collects the changed leaf resources that need validation and records in shouldValidate whether
   * there is at least one. Mule settings files under .settings and anything in the Java output
   * location are ignored.
   */
  private final class MuleProjectDeltaVisitor implements IResourceDeltaVisitor {

    /**
     * A reference to the output location of the project, this can be relative to the workspace of the project
     */
    private final IPath outputLocation;
    /**
     * Holder whether or not there was any change that triggers a full validation
     */
    private final ObjectHolder<Boolean> shouldValidate;
    /**
     * The path of the project .settings folder
     */
    private final IPath projectSettingsPath;
    /**
     * The resources that need a full validation
     */
    private List<IResource> resourcesToValidate = new ArrayList<IResource>();

    /**
     * Creates a new visitor
     * 
     * @param outputLocation - the output location of the project
     * @param shouldValidate - the flag to set if any resource triggers a full revalidation. It is a holder since it is
     *        set by the visitor during execution.
     * @param projectSettingsPath - the location of the project settings, not null
     */
    private MuleProjectDeltaVisitor(IPath outputLocation, ObjectHolder<Boolean> shouldValidate, IPath projectSettingsPath) {
      this.outputLocation = outputLocation;
      this.shouldValidate = shouldValidate;
      this.projectSettingsPath = projectSettingsPath;
    }

    @Override
    public boolean visit(IResourceDelta delta) throws CoreException {
      /* Let's drill down to the leafs */
      IResourceDelta[] affectedChildren = delta.getAffectedChildren();
      // Only leaves are judged. A delta with affected children is a container whose children will
      // be visited in turn, so returning true descends into them.
      if (affectedChildren.length > 0) {
        return true;
      }
      IResource resource = delta.getResource();
      IPath resourcePath = resource.getFullPath();
      // Settings files named "org.mule..." under the project's .settings folder are skipped, so
      // changing Mule preferences alone does not cause revalidation.
      boolean isMuleSettingsFile = projectSettingsPath.isPrefixOf(resourcePath) && resource.getName().startsWith("org.mule");
      // Changes under the build output folder are ignored. Without this, output written by the
      // Java build would trigger validation again.
      boolean isInOutputLocation = outputLocation.isPrefixOf(resource.getFullPath());
      boolean validate = !isMuleSettingsFile && !isInOutputLocation;
      /* It should Only Validate if ANY resource should be validated */
      shouldValidate.set(shouldValidate.get() || validate);
      if (validate) {
        resourcesToValidate.add(resource);
      }
      return true;
    }

    /**
     * Returns al the resources to validate
     */
    public List<IResource> getResourcesToValidate() {
      return resourcesToValidate;
    }
  }

  public static String BUILDER_ID = "org.mule.tooling.core.muleBuilder";

  /**
   * Falls back to a full build when there is no delta, as on a first build with no saved state, or
   * when the delta's resource no longer exists. Returning null asks for no deltas of other
   * projects.
   */
  protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
    if (kind == FULL_BUILD) {
      fullBuild(monitor);
    } else {
      IResourceDelta delta = getDelta(getProject());
      final IResource resource = delta == null ? null : delta.getResource();
      if (delta == null || resource == null || !resource.exists()) {
        fullBuild(monitor);
      } else {
        incrementalBuild(delta, monitor);
      }
    }
    return null;
  }

  /**
   * Only Mule projects are cleaned, and both Mule and domain markers are removed. Failures are
   * logged rather than failing the clean.
   */
  protected void clean(IProgressMonitor monitor) throws CoreException {
    try {
      IMuleProject muleProject = MuleRuntime.create(getProject());
      if (muleProject != null) {
        getProject().deleteMarkers(MuleMarkers.MULE_MARKER, true, IResource.DEPTH_INFINITE);
        getProject().deleteMarkers(MuleMarkers.MULE_DOMAIN_MARKER, true, IResource.DEPTH_INFINITE);
        MuleBuilderExtensionManager.getInstance().cleanWithExtensions(getProject());
      }
    } catch (CoreException e) {
      MuleCorePlugin.getLog().log(e.getStatus());
    }
  }

  /**
   * Validation runs before the extensions. A CoreException is logged and the build still
   * completes.
   */
  protected void fullBuild(IProgressMonitor monitor) throws CoreException {
    try {
      getProject().accept(new ValidationBuildVisitor(monitor, MuleRuntime.create(getProject()), NORMAL_VALIDATION_STRATEGY));
      MuleBuilderExtensionManager.getInstance().fullBuildWithExtensions(getProject());
    } catch (CoreException e) {
      MuleCorePlugin.getLog().log(e.getStatus());
    }
  }

  /**
   * Validation is scheduled as background jobs, while extensions run synchronously here. Extension
   * visitors can therefore finish before validation does.
   */
  protected void incrementalBuild(IResourceDelta delta, IProgressMonitor outerMonitor) throws CoreException {
    final ObjectHolder<Boolean> shouldValidate = new ObjectHolder<Boolean>(false);
    IResource resource = delta.getResource();
    IProject project = resource.getProject();
    IPath projectSettingsPath = project.getFolder(".settings").getFullPath();
    IPath outputLocation = JavaCore.create(project).getOutputLocation();
    MuleProjectDeltaVisitor visitor = new MuleProjectDeltaVisitor(outputLocation, shouldValidate, projectSettingsPath);
    delta.accept(visitor);
    // Each list in the map gets at least one resource, so no job is scheduled for an empty
    // project.
    if (shouldValidate.get()) {
      /* Group the changed resources by project */
      List<IResource> resourcesToValidate = visitor.getResourcesToValidate();
      Map<IProject, List<IResource>> resources = new HashMap<IProject, List<IResource>>();
      for (IResource iResource : resourcesToValidate) {
        IProject muleProject = iResource.getProject();
        List<IResource> resourcesInProject = resources.get(muleProject);
        if (resourcesInProject == null) {
          ArrayList<IResource> newResources = new ArrayList<IResource>();
          resourcesInProject = newResources;
          resources.put(muleProject, newResources);
        }
        resourcesInProject.add(iResource);
      }
      /* Validate each project in a new job */
      fullValidateInJob(resources, outerMonitor);
    }
    /* Any of the new extensions need to be incremented now */
    MuleBuilderExtensionManager.getInstance().incrementalBuildWithExtensions(delta);
  }

  /**
   * Schedules one job per project. The workspace-root rule keeps each job from running alongside
   * other workspace-modifying work, and setUser(false) keeps it a background job. A CoreException
   * ends the job with CANCEL_STATUS after logging, so no error status is reported.
   */
  private void fullValidateInJob(final Map<IProject, List<IResource>> projectsWithResources,
      final IProgressMonitor outerMonitor) {

    for (Map.Entry<IProject, List<IResource>> projectWithResources : projectsWithResources.entrySet()) {
      final IProject project = projectWithResources.getKey();
      Job buildJob = new Job("Validating " + project.getName()) {

        @Override
        protected IStatus run(IProgressMonitor monitor) {
          try {
            IMuleProject muleProject = MuleRuntime.create(project);
            List<IResource> resources = projectWithResources.getValue();
            ValidationBuildVisitor visitor = getValidationBuildVisitor(muleProject, resources, monitor);
            project.accept(visitor);
          } catch (CoreException e) {
            MuleCorePlugin.logError("There was a problem running the full build of the project", e);
            return Status.CANCEL_STATUS;
          }
          return Status.OK_STATUS;
        }
      };
      buildJob.setPriority(Job.BUILD);
      buildJob.setUser(false);
      buildJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
      buildJob.schedule();
    }
  }

  /**
   * Creates a new build visitor that will use the given validator to be executed with the given monitor
   */
  protected ValidationBuildVisitor getValidationBuildVisitor(final IMuleProject muleProject, final List<IResource> resources,
      IProgressMonitor monitor) {
    // If any changed resource is not a config file, the whole project gets normal validation.
    // Otherwise only the changed configs and the configs related to them are validated.
    ValidationBuildVisitor validationBuildVisitor = StudioDesignContextRunner.runSilentWithMuleProject(
        new Callable<ValidationBuildVisitor>() {

          @Override
          public ValidationBuildVisitor call() throws Exception {

            ValidationBuildVisitor buildVisitor;
            IMuleConfigurationsCache configurationsCache = muleProject.getConfigurationsCache();
            /* Let's see if all of them are config files. In this case we will not need a full build */
            boolean isAnyNotAConfigFile = Iterables.any(resources, new Predicate<IResource>() {

              @Override
              public boolean apply(IResource input) {
                return !MuleResourceUtils.isConfigFile(input);
              }
            });
            if (isAnyNotAConfigFile) {
              buildVisitor = new ValidationBuildVisitor(monitor, muleProject, NORMAL_VALIDATION_STRATEGY);
            } else {
              // The set removes duplicates. For example, if A and B both relate to C, C is
              // validated once.
              Set<MuleConfiguration> relatedConfigs = new HashSet<MuleConfiguration>();
              for (IResource resource : resources) {
                // The IFile cast relies on every resource here having passed isConfigFile.
                MuleConfiguration configuration = configurationsCache.getConfiguration((IFile) resource);
                Collection<MuleConfiguration> configs = configurationsCache.getRelatedConfigs(configuration);
                relatedConfigs.addAll(configs);
                relatedConfigs.add(configuration);
              }
              buildVisitor = new ValidationBuildVisitor(monitor, muleProject, new DependenciesFileValidation(
                  configurationsCache, relatedConfigs));

            }
            return buildVisitor;
          }
        }, muleProject, null);
    return validationBuildVisitor;
  }
}
