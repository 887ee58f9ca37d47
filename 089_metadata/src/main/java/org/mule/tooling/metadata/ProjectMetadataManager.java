/*
 * Keeps one types manager per Mule project and reloads or clears custom types when workspace files
 * change. A listener registered in the constructor routes changed and deleted files outside the
 * output location to onFileChange and onFileDeleted, which act only on existing, accessible
 * projects. getTypesManager chooses what a caller sees: an application tied to a non-default
 * domain project gets a compound of its own and the domain's types, a project with the domain
 * nature gets its domain view, and anything else gets its own types. Metadata is created lazily
 * per project name and lives until removeProjectMetadata.
 */
package org.mule.tooling.metadata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.client.api.datasense.storage.MetadataCacheStorage;
import org.mule.tooling.client.metadata.IProjectMetadataManager;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataCacheStorageComponent;
import org.mule.tooling.client.metadata.ProjectMetadata;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.resource.FileChangedEvent;
import org.mule.tooling.core.event.resource.FileChangedEventListener;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.cache.CompoundTypesManager;
import org.mule.tooling.metadata.cache.DefaultTypesManager;
import org.mule.tooling.metadata.cache.MetadataTypesManager;

public final class ProjectMetadataManager implements IProjectMetadataManager {

  public static final String ORG_MULE_TOOLING_STUDIO_PROJECT = "org.mule.tooling.studio.project";

  /**
   * Keyed by project name, so two project objects with the same name share an entry; the
   * concurrent map lets the event thread and other callers use it at the same time.
   */
  private final Map<String, ProjectMetadata> projectMetadata = new ConcurrentHashMap<>();

  public ProjectMetadataManager() {
    MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ResourceEvents.ON_FILE_RESOURCE_CHANGED, (FileChangedEventListener) event -> {
      if (!event.isInOutputLocation()) {
        if (event.isEventType(FileChangedEvent.ChangeType.CHANGED)) {
          onFileChange(event.getFile());
        } else if (event.isEventType(FileChangedEvent.ChangeType.DELETED)) {
          onFileDeleted(event.getFile());
        }
      }
    });
  }

  @Override
  public void initializeProjectMetadata(IMuleProject project) {
    getOrCreateProjectMetadata(project);
  }

  private ProjectMetadata getOrCreateProjectMetadata(IMuleProject project) {
    // computeIfAbsent builds the metadata only on the first request for a name; later calls return
    // the same instance until it is removed.
    return projectMetadata.computeIfAbsent(project.getName(), p -> buildProjectMetadata(project));
  }

  @Override
  public void removeProjectMetadata(IProject environmentProject) {
    projectMetadata.remove(environmentProject.getName());
  }

  @Override
  public ITypesManager getTypesManager(IMuleProject project) {
    if (MuleProjectKind.APPLICATION.classifies(project)) {
      IMuleApplicationProject applicationProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(project);
      // An application using a non-default domain that resolves to a domain project combines its
      // own types with the domain's; any other domain falls through to the checks below.
      if (!applicationProject.hasDefaultDomain()) {
        IMuleDomain domain = applicationProject.getDomain();
        if (domain != null && domain instanceof IMuleDomainProject) {
          return new CompoundTypesManager(getProjectTypes(project), getProjectTypes(((IMuleDomainProject) domain)));
        }
      }
    }
    if (hasDomainNature(project.getProject())) {
      return getProjectTypes((IMuleProject) MuleProjectKind.DOMAIN.adapt(project));
    }
    return getProjectTypes(project);
  }

  private boolean hasDomainNature(IProject project) {
    try {
      // A CoreException while reading natures is treated as the project not being a domain.
      return CoreUtils.hasMuleDomainNature(project);
    } catch (CoreException e) {
      return false;
    }
  }

  private ITypesManager getProjectTypes(IMuleProject project) {
    return getOrCreateProjectMetadata(project).getTypesManager();
  }

  private ProjectMetadata buildProjectMetadata(IMuleProject project) {
    return new ProjectMetadata(new DefaultTypesManager(project));
  }

  private void onFileChange(IFile resource) {
    final IProject project = resource.getProject();
    if (isAccessible(project)) {
      final IMuleProject muleProject = MuleRuntime.create(project);
      // An edit to the application types file, or to a resource the core reports as affecting the
      // type catalog, triggers a reload.
      if (MuleResourceUtils.isApplicationTypesFile(resource)
          || MuleResourceUtils.resourcesAffectsTypeCatalog(muleProject, resource)) {
        reloadTypes(muleProject);
      }
    }
  }

  private void onFileDeleted(IFile resource) {
    final IProject project = resource.getProject();
    if (isAccessible(project)) {
      final IMuleProject muleProject = MuleRuntime.create(project);
      // Deletion clears custom types only for the types file and does not reload; other deleted
      // resources are ignored.
      if (MuleResourceUtils.isApplicationTypesFile(resource)) {
        ((MetadataTypesManager) muleProject.getProjectComponent(MetadataTypesManager.class)).getTypesManager()
            .clearCustomTypes();
      }
    }
  }

  private boolean isAccessible(final IProject project) {
    if (!project.exists() || !project.isAccessible()) {
      return false;
    }
    return true;
  }

  private void reloadTypes(IMuleProject project) {
    // Reloading runs in a short-priority background job, so the event handler returns without
    // waiting for it.
    Job loadTypesJob = new LoadTypes("Reload types...", project);
    loadTypesJob.setPriority(Job.SHORT);
    loadTypesJob.schedule();
  }

  private final class LoadTypes extends Job {

    private final IMuleProject project;

    private LoadTypes(String name, IMuleProject project) {
      super(name);
      this.project = project;
    }

    /**
     * Reloads through the project's MetadataTypesManager component, not through the entries held
     * in projectMetadata.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
      ((MetadataTypesManager) project.getProjectComponent(MetadataTypesManager.class)).getTypesManager().reload();
      return Status.OK_STATUS;
    }

  }

  /**
   * Returns the storage of the project's MetadataCacheStorageComponent; nothing here caches it.
   */
  public MetadataCacheStorage getMetadataCache(IMuleProject project) {
    return ((MetadataCacheStorageComponent) project.getProjectComponent(MetadataCacheStorageComponent.class)).getStorage();
  }

}
