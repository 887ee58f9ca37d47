/*
 * Models a Mule application project in the Eclipse workspace. It fixes the project's folder layout
 * and Java source entries, and links the application to an optional domain named by a Maven
 * dependency in its project model. A domain change moves from the model's domain dependency into
 * doSetDomain. doSetDomain schedules a background classpath sync and moves domainListener from the
 * old domain to the new one. It then resolves the domain as a workspace domain project or as an
 * external artifact, restarts the module manager and fires a DomainChangedEvent. The currentDomain
 * field is the shared state read by extension filtering, configuration caches and dependency
 * listing.
 */
package org.mule.tooling.core.impl.model;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobGroup;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.cache.internal.CompositeConfigurationsCache;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.dependencymanagement.EclipseDependencyManager;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.event.DomainChangedEvent;
import org.mule.tooling.core.io.ProjectStructureContribution;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IExternalDomain;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProjectVisitor;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.JobUtils;
import org.mule.tooling.core.utils.ProjectStructureContributionManager;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.project.IMuleProjectModel;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Default implementation for {@link IMuleApplicationProject}
 */
public class MuleProject extends BaseMuleProject implements IMuleApplicationProject {

  /**
   * System property that sets how many domain classpath sync jobs may share the job group.
   */
  private static final String SYNC_DOMAIN_CLASSPATH_COUNT = "org.mule.tooling.domain.threadCount";
  /**
   * Parsed once at class load with a default of 8; a non-integer property value makes
   * Integer.parseInt throw during class initialization.
   */
  public static final int SYNC_WITH_DOMAIN_CLASSPATH_COUNT =
      Integer.parseInt(System.getProperty(SYNC_DOMAIN_CLASSPATH_COUNT, "8"));
  /**
   * Static, so every MuleProject instance schedules its classpath sync jobs into this one group
   * built with the count above.
   */
  private static final JobGroup SYNC_WITH_DOMAIN_CLASSPATH_JOB_GROUP =
      JobUtils.createJobGroup("Domain classpath synchronization job", SYNC_WITH_DOMAIN_CLASSPATH_COUNT);

  /**
   * Resolved domain, or null when the model names no domain or before postInitialize has run;
   * after a failed resolution it holds an invalid external domain reference.
   */
  private IMuleDomain currentDomain;
  /**
   * One listener per project: it is added to the current domain's model when a domain is set and
   * removed from it in doSetDomain before the next one is attached, so events from an old domain
   * stop reaching this project.
   */
  protected volatile DomainProjectModelListener domainListener = new DomainProjectModelListener(this);

  public MuleProject(IJavaProject javaProject) {
    super(javaProject);
  }

  /**
   * The folder getters resolve fixed project-relative paths through getFolder; this one and
   * getTestResourcesFolder both return src/test/resources.
   */
  @Override
  public IFolder getMuleTestResourcesFolder() {
    return getFolder("src/test/resources");
  }

  @Override
  public IFolder getMuleAppsFolder() {
    return getFolder("src/main/mule");
  }

  @Override
  public IFolder getDataMappingsFolder() {
    return getFolder("mappings");
  }

  @Override
  public IFolder getApisFolder() {
    return getFolder("src/main/resources/api");
  }

  @Override
  public IFolder getTestSourceFolder() {
    return getFolder("src/test/java");
  }

  @Override
  public IFolder getTestResourcesFolder() {
    return getFolder("src/test/resources");
  }

  @Override
  public MuleProjectKind<IMuleApplicationProject> getKind() {
    return MuleProjectKind.APPLICATION;
  }

  /**
   * Prepares the Mule folders before the deployment descriptor update and the source-folder check,
   * then marks the target folder as derived.
   */
  @Override
  protected void initializeFilesAndFolders(IProject project) throws CoreException {
    CoreUtils.prepareMuleProjectFolders(project);
    MuleApplicationDeployment.updateDeploymentDescriptor(this);

    ProjectClasspathUtils.ensureFolderIsASourceFolder(this, this.getMuleAppsFolder());
    ProjectClasspathUtils.setResourceAsDerived(this.getTargetFolder());
  }

  /**
   * Builds entries in a fixed order: the Mule apps, NorleLio and Mule resources folders with the
   * default output, then the test source and test resources folders, then each contributed folder
   * that is both a directory on disk and flagged as a source folder.
   */
  @Override
  public List<IClasspathEntry> getSourceFolderEntries() {
    List<IClasspathEntry> sourceFolders = new ArrayList<IClasspathEntry>();
    IFolder muleAppsFolder = this.getMuleAppsFolder();
    IClasspathEntry appsEntry = JavaCore.newSourceEntry(muleAppsFolder.getFullPath());
    sourceFolders.add(appsEntry);
    IFolder norleLioFolder = this.getNorleLioFolder();
    IClasspathEntry srcEntry = JavaCore.newSourceEntry(norleLioFolder.getFullPath());
    sourceFolders.add(srcEntry);
    IFolder muleResourcesFolder = this.getMuleResourcesFolder();
    IClasspathEntry srcResEntry = JavaCore.newSourceEntry(muleResourcesFolder.getFullPath());
    sourceFolders.add(srcResEntry);

    // Test entries compile to the project path plus target/test-classes, e.g.
    // /myapp/target/test-classes; the empty exclusion array excludes nothing.
    IPath testOutputPath =
        this.getJavaProject().getPath().append("target").append("test-classes");
    IFolder testSourceFolder = this.getTestSourceFolder();
    IClasspathEntry testSrcEntry =
        JavaCore.newSourceEntry(testSourceFolder.getFullPath(), new IPath[] {}, testOutputPath);
    sourceFolders.add(testSrcEntry);
    IFolder testResourcesFolder = this.getTestResourcesFolder();
    IClasspathEntry testResEntry =
        JavaCore.newSourceEntry(testResourcesFolder.getFullPath(), new IPath[] {}, testOutputPath);
    sourceFolders.add(testResEntry);

    IFolder contributedSourceFolder = null;
    IClasspathEntry contributedSourceFolderEntry = null;

    for (ProjectStructureContribution contribution : ProjectStructureContributionManager.getDefault().getContributions()) {
      String folderPath = contribution.getFolderPath();
      // Checks the raw file-system location rather than the workspace resource, so a contribution
      // whose folder does not exist on disk is skipped.
      File file = this.getFolder(folderPath).getRawLocation().toFile();
      boolean sourceFolder = contribution.isSourceFolder();

      if (file.exists() && file.isDirectory() && sourceFolder) {
        contributedSourceFolder = this.getFolder(folderPath);
        contributedSourceFolderEntry = JavaCore.newSourceEntry(contributedSourceFolder.getFullPath());
        sourceFolders.add(contributedSourceFolderEntry);
      }
    }
    return sourceFolders;
  }

  /**
   * Uses the artifactId of the domain coordinates, e.g. org.example:shared-domain gives
   * shared-domain, and "default" when the model names no domain.
   */
  @Override
  public String getDomainName() {
    return getDomainCoordinates().map(MavenCoordinates::getArtifactId).orElse("default");
  }

  /**
   * Combines this project's cache with the domain's only when the domain is an accessible
   * workspace domain project. A null, external or closed domain falls back to the project's own
   * cache; instanceof also covers the null case.
   */
  @Override
  public IMuleConfigurationsCache getConfigurationsCache() {
    if (this.hasDefaultDomain()) {
      return super.getConfigurationsCache();
    }
    IMuleDomain domain = getDomain();
    if (domain instanceof IMuleDomainProject && ((IMuleDomainProject) domain).isAccessible()) {
      IMuleConfigurationsCache domainCache = ((IMuleDomainProject) domain).getConfigurationsCache();
      return new CompositeConfigurationsCache(super.getConfigurationsCache(), domainCache);
    }
    return super.getConfigurationsCache();
  }

  @Override
  public void setDomain(Optional<MavenDependency> domainCoordinates) throws CoreException {
    setDomain(domainCoordinates, new NullProgressMonitor());
  }

  /**
   * Only writes the model when the new coordinates do not correspond to the current ones. It does
   * not touch currentDomain or the classpath; those follow when DomainChangeListener reacts to the
   * model's domain dependency change.
   */
  @Override
  public void setDomain(Optional<MavenDependency> domainCoordinates, IProgressMonitor monitor) throws CoreException {
    final Optional<MavenDependency> previousDomainCoordinates = getDomainCoordinates();
    if (!DomainMavenDependencyComparator.correspondsTo(previousDomainCoordinates, domainCoordinates)) {
      getMuleProjectModel().setDomainDependency(domainCoordinates);
    }
  }

  /**
   * Resolves the domain from the coordinates already in the model before the superclass
   * post-initialization runs.
   */
  @Override
  public void postInitialize() throws CoreException {
    doSetDomain(getDomainCoordinates(), new NullProgressMonitor());
    super.postInitialize();
  }

  private void doSetDomain(Optional<MavenDependency> newCoordinates, IProgressMonitor monitor) throws CoreException {
    Optional<IMuleDomain> maybeDomain = Optional.ofNullable(this.currentDomain);

    // The sync job receives the old currentDomain and the new coordinates looked up as a workspace
    // domain project; coordinates with no matching project give an empty Optional, so the sync
    // treats an external domain like no domain. Scheduling is asynchronous, so the rest of this
    // method runs before the classpath is updated.
    updateProjectClasspathWith(maybeDomain,
                               newCoordinates.flatMap(DomainUtils::findDomainProjectSafely).map(IMuleDomain.class::cast));

    // Detaches from the old domain's model here; the new domain gets the listener only through
    // notifyDomainChangedSuccessfully.
    maybeDomain.ifPresent(domain -> {
      domain.getMuleProjectModel().removeModelListener(domainListener);
    });

    // There are three outcomes. A workspace domain project is switched to directly. Otherwise the
    // coordinates are resolved as an external artifact, blocking until done. Removed coordinates
    // switch to null, but only if a domain was set before; going from no domain to no domain sends
    // no domain-changed notification.
    if (newCoordinates.isPresent()) {
      MavenDependency newDomainDependency = newCoordinates.get();

      Optional<IMuleDomainProject> domainProject = DomainUtils.findDomainProject(newDomainDependency);
      if (domainProject.isPresent()) {
        IMuleDomain newDomain = domainProject.get();

        notifyDomainChangedSuccessfully(maybeDomain, newDomain);
      } else {
        resolveExternalDomain(maybeDomain, newDomainDependency);
      }
    } else {
      if (maybeDomain.isPresent()) {
        IMuleDomain newDomain = null;
        notifyDomainChangedSuccessfully(maybeDomain, newDomain);
      }
    }

    // Runs in every case, after the new domain is in place, so the validation and the
    // "prop_domain" observers see the updated state.
    DomainUtils.validateDomainExtensions(this);
    setChanged();
    notifyObservers("prop_domain");
  }

  /**
   * Blocks the calling thread on join until the job ends. The success and failure consumers passed
   * into the job update currentDomain themselves. Only an interrupted join is handled here, by
   * recording an InvalidExternalMuleDomainReference and sending the failure notification.
   */
  private IMuleDomain resolveExternalDomain(Optional<IMuleDomain> maybeDomain, MavenDependency newDomainDependency) {
    IMuleDomain newDomain;
    try {
      DomainResolutionJob job = new DomainResolutionJob(newDomainDependency, maybeDomain);
      job.schedule();
      job.join();
      newDomain = job.getDomain();
    } catch (InterruptedException e) {
      MuleCorePlugin.logError("Error while resolving domain " + MavenUtils.getGAV(newDomainDependency), e);
      InvalidExternalMuleDomainReference domainReference = new InvalidExternalMuleDomainReference(newDomainDependency);
      newDomain = domainReference;
      notifyDomainChangedFailed(Optional.of(domainReference));
    }
    return newDomain;
  }

  /**
   * Runs ExternalMuleDomainReferenceManager.syncCreate as an Eclipse Job. newDomain is written in
   * run and read by resolveExternalDomain after join returns; run reports OK even on failure
   * because failures go through the notifyDomainChangedFailed consumer.
   */
  private final class DomainResolutionJob extends Job {

    private final MavenDependency domainDependency;
    private final Optional<IMuleDomain> maybeDomain;
    private IMuleDomain newDomain;

    private DomainResolutionJob(MavenDependency domainDependency, Optional<IMuleDomain> maybeDomain) {
      super("Domain Resolution Job for " + MavenUtils.getGAV(domainDependency));
      this.domainDependency = domainDependency;
      this.maybeDomain = maybeDomain;
    }

    public IMuleDomain getDomain() {
      return newDomain;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      newDomain = ExternalMuleDomainReferenceManager.syncCreate(domainDependency, MuleProject.this,
                                                                onExternalDomainResolved(maybeDomain),
                                                                notifyDomainChangedFailed(maybeDomain), monitor);
      return Status.OK_STATUS;
    }
  }

  /**
   * Receives this project's own model events and, through DomainProjectModelListener, the domain's
   * model events. For the own model, extensions that the domain already declares are dropped
   * before the superclass handles them. For the current domain's model, the module manager is
   * restarted instead; events from any other model are ignored.
   */
  @Override
  protected void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    if (projectModel.equals(getMuleProjectModel())) {
      super.extensionsAddedToModel(projectModel, extensionsNotInDomain(extensions));
    } else if (!hasDefaultDomain() && currentDomain != null && projectModel.equals(currentDomain.getMuleProjectModel())) {
      restartModuleManager();
    }

  }

  @Override
  protected void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
    if (projectModel.equals(getMuleProjectModel())) {
      super.extensionsRemovedFromModel(projectModel, extensionsNotInDomain(extensions));
    } else if (!hasDefaultDomain() && currentDomain != null && projectModel.equals(currentDomain.getMuleProjectModel())) {
      restartModuleManager();
    }
  }

  private List<MuleExtension> extensionsNotInDomain(List<MuleExtension> extensions) {
    // With no current domain the domain list is empty, so every extension passes the filter.
    List<MuleExtension> domainExtensions = currentDomain != null ? currentDomain.getMuleExtensions() : Collections.emptyList();
    return extensions.stream().filter(extension -> !isDeclaredInDomain(domainExtensions, extension))
        .collect(Collectors.toList());
  }

  /**
   * Stores the invalid domain as current but registers no model listener on it. The failure event
   * carries the domain's Maven coordinates rather than the domain object.
   */
  private Consumer<IExternalDomain> notifyDomainChangedFailed(Optional<IMuleDomain> previousDomain) {
    return invalidDomain -> {
      setCurrentDomain(invalidDomain);
      onDomainChanged(previousDomain);

      MuleCorePlugin.getEventBus().fireEvent(DomainChangedEvent.changedFailed(this, invalidDomain.getMavenCoordinates()));
    };
  }

  private Consumer<IExternalDomain> onExternalDomainResolved(Optional<IMuleDomain> previousDomain) {
    return newDomain -> {
      // Only a valid external domain updates dependencies with its coordinates. An invalid one
      // still becomes current through notifyDomainChangedSuccessfully.
      if (newDomain.isValid()) {
        MavenDependency mavenCoordinates = newDomain.getMavenCoordinates();
        updateDependencies(mavenCoordinates, this);
      }
      notifyDomainChangedSuccessfully(previousDomain, newDomain);
    };
  }

  private void setCurrentDomain(IMuleDomain currentDomain) {
    this.currentDomain = currentDomain;
  }

  /**
   * Sets the field first and attaches the listener before restarting and firing the event, so
   * event handlers see the new domain; a null newDomain, meaning the domain was removed, gets no
   * listener.
   */
  private void notifyDomainChangedSuccessfully(Optional<IMuleDomain> previousDomain, IMuleDomain newDomain) {
    setCurrentDomain(newDomain);
    Optional.ofNullable(newDomain).ifPresent(dom -> dom.getMuleProjectModel().addModelListener(domainListener));
    onDomainChanged(previousDomain);
    MuleCorePlugin.getEventBus().fireEvent(DomainChangedEvent.changedSuccessfully(this, newDomain));
  }

  private void onDomainChanged(Optional<IMuleDomain> previousDomain) {
    // When the previous domain was external, its coordinates are also passed to updateDependencies
    // before the module manager restarts.
    previousDomain.filter(IMuleDomain::isExternal)
        .ifPresent(domain -> updateDependencies(domain.getMavenCoordinates(), this));
    restartModuleManager();
  }

  private void updateProjectClasspathWith(Optional<IMuleDomain> previousDomain, Optional<IMuleDomain> newDomain)
      throws CoreException {
    final WorkspaceJob syncJob = new WorkspaceJob("Synchronize domain with project") {

      @Override
      public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        final EclipseDependencyManager dependencyManager = new EclipseDependencyManager();

        // Each flag is true only for a present, non-external domain, that is, a workspace domain
        // project; an empty Optional counts as not linked.
        boolean isLinkedToDomainProject = !previousDomain.map(IMuleDomain::isExternal).orElse(true);
        boolean changingToDomainProject = !newDomain.map(IMuleDomain::isExternal).orElse(true);

        // Project to project replaces the dependency, none or external to project adds it, project
        // to none or external removes it, and other combinations change nothing. Example: moving
        // from workspace domain d1 to an external artifact calls removeDependency with d1's domain
        // name.
        if (isLinkedToDomainProject && changingToDomainProject) {
          dependencyManager.replaceDependency(getProjectName(previousDomain), getProjectName(newDomain), MuleProject.this);
        } else if (!isLinkedToDomainProject && changingToDomainProject) {
          dependencyManager.addDependency(getProjectName(newDomain), MuleProject.this);
        } else if (isLinkedToDomainProject && !changingToDomainProject) {
          dependencyManager.removeDependency(getProjectName(previousDomain), MuleProject.this);
        }
        return Status.OK_STATUS;
      }
    };
    // A short, non-user job in the shared group, so sync jobs from many projects run with bounded
    // concurrency and show no progress dialog.
    syncJob.setPriority(Job.SHORT);
    syncJob.setUser(false);
    syncJob.setJobGroup(SYNC_WITH_DOMAIN_CLASSPATH_JOB_GROUP);
    syncJob.schedule();
  }

  private String getProjectName(Optional<IMuleDomain> domain) {
    if (domain.isPresent()) {
      return domain.get().getDomainName();
    }
    return "";
  }

  /**
   * With domain coordinates, membership is equality of the current domain's Maven coordinates with
   * the given project's. With no coordinates, the project belongs only to a domain project that
   * reports itself as default.
   */
  @Override
  public boolean belongsToDomain(IMuleDomainProject muleDomain) {
    if (!this.hasDefaultDomain()) {
      MavenDependency domainCoordinates = getDomain().getMavenCoordinates();
      final MavenDependency otherCoordinates = muleDomain.getMavenCoordinates();
      return domainCoordinates.equals(otherCoordinates);
    }
    return muleDomain.isDefault();
  }

  /**
   * Decided from the model's coordinates, not from currentDomain, so it can differ from
   * getDomain() until doSetDomain has run.
   */
  @Override
  public boolean hasDefaultDomain() {
    return !getDomainCoordinates().isPresent();
  }

  @Override
  public void accept(IMuleProjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public IMuleDomain getDomain() {
    return currentDomain;
  }

  /**
   * Order: inherited dependencies, then the domain dependency only for a valid external domain,
   * then API spec and async API spec dependencies. A workspace domain project adds nothing here.
   */
  @Override
  public List<MavenDependency> getDeclaredDependencies() {
    List<MavenDependency> declaredDependencies = new ArrayList<MavenDependency>();

    declaredDependencies.addAll(super.getDeclaredDependencies());
    if (currentDomain != null && currentDomain.isExternal() && currentDomain.isValid()) {
      declaredDependencies.add(getMuleProjectModel().getDomainDependency().get());
    } // in case of a managed reference don't add anything

    declaredDependencies.addAll(getMuleProjectModel().getAPISpecDependencies());
    declaredDependencies.addAll(getMuleProjectModel().getAsyncAPISpecDependencies());
    return declaredDependencies;
  }

  /**
   * Domain extensions come first, followed by the project's extensions whose group and artifact
   * the domain lacks. Example: the domain declares an HTTP connector 1.5 and the application
   * declares the same group and artifact at 1.6; only the domain's 1.5 entry is returned.
   */
  @Override
  public List<MuleExtension> getDeclaredExtensions() {
    List<MuleExtension> declaredExtensions = super.getDeclaredExtensions();
    IMuleDomain domain = getDomain();
    if (domain != null) {
      List<MuleExtension> domainExtensions = domain.getMuleExtensions();
      List<MuleExtension> result = Lists.newArrayList(domainExtensions);
      declaredExtensions.forEach(declaredExtension -> {
        if (!isDeclaredInDomain(domainExtensions, declaredExtension)) {
          result.add(declaredExtension);
        }
      });
      return result;
    }
    return declaredExtensions;
  }

  /**
   * Matches on groupId and artifactId only, so versions are ignored; an empty domain list never
   * matches.
   */
  private boolean isDeclaredInDomain(List<MuleExtension> domainExtensions, MuleExtension declaredExtension) {
    return domainExtensions.stream().anyMatch(domainExtension -> {
      MavenDependency domainDependency = MavenUtils.getDependency(domainExtension);
      MavenDependency declaredDependency = MavenUtils.getDependency(declaredExtension);
      if (domainDependency.getArtifactId().equals(declaredDependency.getArtifactId())
          && domainDependency.getGroupId().equals(declaredDependency.getGroupId())) {
        return true;
      }
      return false;
    });
  }

  @Override
  public String toString() {
    return "[Mule Project] Name: " + this.getName() + " - Domain: " + this.getDomainName();
  }

  /**
   * A null resource returns false. Otherwise project-relative prefixes decide, e.g.
   * src/test/java/a/B.java is under src/test/java; remaining paths are checked against contributed
   * test folders.
   */
  @Override
  public boolean isTestResource(IResource resource) {
    boolean isTestResource = false;
    if (resource != null) {
      final IPath resourceRelativePath = resource.getProjectRelativePath();
      final IPath testResourcesPath = this.getTestResourcesFolder().getProjectRelativePath();
      final IPath testSourcesPath = this.getTestSourceFolder().getProjectRelativePath();

      if (testResourcesPath.isPrefixOf(resourceRelativePath)) {
        isTestResource = true;
      } else if (testSourcesPath.isPrefixOf(resourceRelativePath)) {
        isTestResource = true;
      } else {
        isTestResource = this.isTestResource(resourceRelativePath);
      }
    }

    return isTestResource;

  }

  /**
   * Starting from Path.EMPTY keeps the contributed path relative, so it compares against the
   * project-relative resource path.
   */
  private boolean isTestResource(IPath resourceRelativePath) {
    for (ProjectStructureContribution contribution : ProjectStructureContributionManager.getDefault().getContributions()) {
      // even if folderPath can have trailing slashes, Path.append
      // will remove them.
      final IPath folderPath = Path.EMPTY.append(contribution.getFolderPath());
      if (contribution.isTestFolder() && folderPath.isPrefixOf(resourceRelativePath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Read from the model on every call, so it reflects model edits before doSetDomain has resolved
   * them.
   */
  @Override
  public Optional<MavenDependency> getDomainCoordinates() {
    return getMuleProjectModel().getDomainDependency();
  }

  /**
   * Adds the three application listeners to the model before the superclass registers its own.
   */
  @Override
  protected void registerDefinitiveListeners(IMuleProjectModel model, EventBusHelper eventBusHelper) {
    model.addModelListener(new ApplicationExtensionsValidator(this));
    model.addModelListener(new RuntimeChangeListener(this));
    model.addModelListener(new DomainChangeListener(this));
    super.registerDefinitiveListeners(model, eventBusHelper);
  }

  /**
   * Adds the domain jar's Mule configurations found on the classpath, keyed by the artifact file.
   * This happens only for a valid external domain; a workspace domain project adds nothing, and
   * put replaces any entry for that jar already in the map.
   */
  @Override
  public Map<File, Set<String>> getReferencedExternalConfigurations(Collection<MuleConfiguration> configurations) {
    Map<File, Set<String>> referencedConfigs = super.getReferencedExternalConfigurations(configurations);
    if (!this.hasDefaultDomain()) {
      IMuleDomain domain = getDomain();
      if (domain != null && domain.isExternal() && domain.isValid()) {
        File domainJar = ((IExternalDomain) domain).getArtifactFile();
        Map<File, List<String>> externalConfigs = getClasspathMuleConfigurations();
        List<String> domainConfigs = externalConfigs.get(domainJar);
        if (domainConfigs != null) {
          referencedConfigs.put(domainJar, new HashSet<>(domainConfigs));
        }
      }
    }
    return referencedConfigs;
  }

  /**
   * Re-validates the project's extensions against its domain on every extension addition or
   * removal in this project's model.
   */
  private static class ApplicationExtensionsValidator extends MuleProjectModelListenerAdapter {

    private final MuleProject project;

    public ApplicationExtensionsValidator(MuleProject project) {
      this.project = project;
    }

    @Override
    public void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      DomainUtils.validateDomainExtensions(this.project);
    }

    @Override
    public void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      DomainUtils.validateDomainExtensions(this.project);
    }
  }

  private static class RuntimeChangeListener extends MuleProjectModelListenerAdapter {

    private final MuleProject muleProject;

    public RuntimeChangeListener(MuleProject muleProject) {
      this.muleProject = muleProject;
    }

    @Override
    public void runtimeQualifierChangedInModel(IMuleProjectModel projectModel, Optional<String> previous,
                                               Optional<String> current) {
      // Acts only when a new runtime qualifier is present. The display is taken from the current
      // thread, then the default display, then the running workbench; if none is found, an error
      // is logged and the runtime is left unchanged.
      current.ifPresent(qualifier -> {
        Display display = Optional.ofNullable(Display.getCurrent()).orElse(Display.getDefault());
        if (display == null) {
          if (PlatformUI.isWorkbenchRunning()) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null && workbench.getDisplay() != null) {
              display = workbench.getDisplay();
            }
          }
          if (display == null) {
            MuleCorePlugin.logError("Could not find display", new RuntimeException());
            return;
          }
        }
        // syncExec blocks the model-event thread until changeRuntime has run on the UI thread; a
        // CoreException is logged, not rethrown.
        display.syncExec(() -> {
          try {
            muleProject.changeRuntime(qualifier, true, true);
          } catch (CoreException e) {
            MuleCorePlugin.logError("Error while changing runtime for project " + muleProject + " to " + qualifier, e);
          }
        });
      });
    }
  }

  /**
   * Turns a domain-dependency change in this project's model into a doSetDomain call, logging any
   * CoreException.
   */
  private static class DomainChangeListener extends MuleProjectModelListenerAdapter {

    private final MuleProject muleProject;

    public DomainChangeListener(MuleProject muleProject) {
      this.muleProject = muleProject;
    }

    @Override
    public void domainDependencyChangedInModel(IMuleProjectModel projectModel, Optional<MavenDependency> previous,
                                               Optional<MavenDependency> current) {
      try {
        if (isDomainChangeApplicable(previous, current)) {
          muleProject.doSetDomain(current, new NullProgressMonitor());
        }
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error while setting domain", e);
      }
    }

    private boolean isDomainChangeApplicable(Optional<MavenDependency> previous,
                                             Optional<MavenDependency> current)
        throws CoreException {
      // Different coordinates always apply, and identical empty coordinates never do.
      boolean equalDepedencies = previous.equals(current);
      if (!equalDepedencies) {
        return true;
      }

      if (!current.isPresent()) {
        return false;
      }

      final Optional<IMuleDomainProject> domainProject = DomainUtils.findDomainProject(current.get());
      final IMuleDomain currentDomain = muleProject.getDomain();

      // For identical present coordinates, the change applies when the workspace has a domain
      // project but the current domain is external, or when it has none while the current domain
      // is a project or null. Example: the app uses external d:1.0 and a workspace project with
      // those coordinates opens, so the domain is re-resolved as that project.
      return !(domainProject.isPresent() ^ (currentDomain != null && currentDomain.isExternal()));
    }
  }

  /**
   * Registered on the current domain's model. Extension events go back into MuleProject, where a
   * model that is not the project's own restarts the module manager. A coordinate change in the
   * domain re-runs doSetDomain with the application's unchanged coordinates, so the domain is
   * looked up and resolved again.
   */
  private static class DomainProjectModelListener extends MuleProjectModelListenerAdapter {

    private final MuleProject muleProject;

    public DomainProjectModelListener(MuleProject muleProject) {
      this.muleProject = muleProject;
    }

    @Override
    public void extensionsAddedToModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      muleProject.extensionsAddedToModel(projectModel, extensions);
    }

    @Override
    public void extensionsRemovedFromModel(IMuleProjectModel projectModel, List<MuleExtension> extensions) {
      muleProject.extensionsRemovedFromModel(projectModel, extensions);
    }

    @Override
    public void coordinatesChangedInModel(IMuleProjectModel projectModel, MavenDependency previous,
                                          MavenDependency current) {
      try {
        muleProject.doSetDomain(muleProject.getDomainCoordinates(), new NullProgressMonitor());
      } catch (CoreException e) {
        MuleCorePlugin.logError("Error while updating domain coordinates for project " + muleProject, e);
      }
    }
  }
}
