/*
 * Finds the external Mule modules declared in the poms of workspace application projects and asks
 * Exchange which non-deprecated versions exist for each. Modules are grouped by their
 * group:artifact key, so one Exchange query serves every project that uses the same module. The
 * fetched versions are added to each dependency's available-version set. Entries whose version
 * differs from the latest are returned for display. Separate methods rewrite selected dependencies
 * to a version chosen by a provider function, and rebuild display entries with freshly queried
 * versions.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.PomMuleProjectModel;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.JobUtils;
import org.mule.tooling.exchange.ExchangeAsset;
import org.mule.tooling.exchange.client.ExternalServiceCallException;
import org.mule.tooling.exchange.client.GraphServiceClient;
import org.mule.tooling.exchange.client.GraphServiceQueryBuilder;
import org.mule.tooling.exchange.client.GraphServiceResponse;
import org.mule.tooling.exchange.preferences.ExchangePreferences;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;
import org.mule.tooling.maven.ui.exceptions.UnableToCheckForUpdatesException;
import org.mule.tooling.maven.ui.preferences.NotificationsPreferences;
import org.mule.tooling.maven.ui.properties.ModuleDependency;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;

public class WorkspaceModuleDependencyController {

  /**
   * Both lookups restrict the Exchange search to these two asset types, extensions and REST APIs.
   */
  private static final GraphServiceClient.AssetType[] ASSET_TYPES = { GraphServiceClient.AssetType.EXTENSION,
      GraphServiceClient.AssetType.REST_API };
  private static WorkspaceModuleDependencyController instance;

  /**
   * Created on the first call; every later call returns that same instance.
   */
  public static WorkspaceModuleDependencyController getInstance() {
    if (instance == null) {
      instance = new WorkspaceModuleDependencyController();
    }
    return instance;
  }

  /**
   * Private, so the only way to get an instance is getInstance.
   */
  private WorkspaceModuleDependencyController() {}

  // check for available updates

  public List<MuleModuleToUpdate> getAvailableMuleModulesUpdates(IProgressMonitor progressBar)
      throws CoreException, UnableToCheckForUpdatesException {
    // Keyed by group:artifact, with one entry per project that declares that module.
    Map<String, List<MuleModuleToUpdate>> workspaceModules = gatherMuleModulesDependencies();
    List<MuleModuleToUpdate> modulesWithUpdates = new ArrayList<MuleModuleToUpdate>();
    // With no modules, Exchange is never queried, but the check date is still recorded and the job
    // rescheduled, and an empty list is returned.
    if (!workspaceModules.isEmpty()) {
      MuleCorePlugin.logInfo("Checking updates in Exchange for: " + workspaceModules.keySet().toString());
      // If every lookup comes back empty, this throws, so the check date below is not updated and
      // the job is not rescheduled.
      completeAvailableVersions(workspaceModules, progressBar);
      if (!progressBar.isCanceled()) {
        List<MuleModuleToUpdate> unfilteredResult = workspaceModules.values().stream().flatMap(Collection::stream)
            .collect(Collectors.toList());
        modulesWithUpdates = filterUpToDateModules(unfilteredResult);
        if (modulesWithUpdates.isEmpty()) {
          MuleCorePlugin.logInfo("Check finished: all Mule Modules are up to date");
        } else {
          MuleCorePlugin.logInfo("Check finished: there are updates for some Mule Modules");
        }
      } else {
        MuleCorePlugin.logInfo("Checking updates in Exchange canceled.");
      }
    }
    // Reached on cancellation too, so a cancelled check still counts as the last check.
    NotificationsPreferences.updateDateOfLastCheckForUpdates();
    // The configured number of days is converted to milliseconds; for example, 7 days gives a
    // delay of 604,800,000 ms.
    JobUtils.rescheduleJob("Periodic Mule Modules updates check",
                           TimeUnit.DAYS.toMillis(NotificationsPreferences.daysUntilNextCheckForUpdates()));

    return modulesWithUpdates;
  }

  private Map<String, List<MuleModuleToUpdate>> gatherMuleModulesDependencies() throws CoreException {
    List<IMuleApplicationProject> muleProjects = MuleRuntime.getMuleApplicationProjects();
    Map<String, List<MuleModuleToUpdate>> workspaceModules = new HashMap<>();

    for (IMuleApplicationProject project : muleProjects) {
      List<IDependency> modulesForSpecificProject = getMuleModulesForSpecificProject(project);
      for (IDependency module : modulesForSpecificProject) {
        String moduleGA = MavenUtils.getGA(module.getDependency());
        MuleModuleToUpdate newMuleModuleToUpdate = new MuleModuleToUpdate(module, project);
        // A module used by two projects ends up as one key whose list holds two entries.
        workspaceModules.computeIfAbsent(moduleGA, key -> new ArrayList<>()).add(newMuleModuleToUpdate);
      }
    }
    return workspaceModules;
  }

  private void completeAvailableVersions(Map<String, List<MuleModuleToUpdate>> muleModules,
                                         IProgressMonitor progressBar)
      throws UnableToCheckForUpdatesException {
    // Becomes true once any group:artifact returns at least one version; an outage that empties
    // every lookup leaves it false.
    boolean couldCheckForUpdates = false;
    // Stopping on cancel can leave the flag false, so cancelling before any versions arrive also
    // ends in the exception below.
    for (List<MuleModuleToUpdate> list : muleModules.values()) {
      if (progressBar.isCanceled()) {
        break;
      }
      // Every entry in a list shares the same group:artifact, so the first one supplies the
      // coordinates; lists are never empty because each is created on its first add.
      Set<String> availableVersions = getAvailableVersionsForDependency(list.get(0).getMuleModule(), ASSET_TYPES);
      list.forEach(muleModuleToUpdate -> muleModuleToUpdate.getMuleModule().getAvailableVersions().addAll(availableVersions));
      // Integer division: 3 modules give 33 per step (99 in total), and more than 100 modules give
      // 0, so the bar does not move.
      progressBar.worked(100 / muleModules.size());
      if (!couldCheckForUpdates && !availableVersions.isEmpty()) {
        couldCheckForUpdates = true;
      }
    }
    if (!couldCheckForUpdates) {
      throw new UnableToCheckForUpdatesException();
    }
  }

  /**
   * Failures of the Exchange call are logged at info level and yield an empty set rather than an
   * exception, which is what lets completeAvailableVersions detect that nothing could be checked.
   */
  private Set<String> getAvailableVersionsForDependency(IDependency dependency, GraphServiceClient.AssetType[] assetTypes) {
    Set<String> availableVersions = new HashSet<>();
    try {
      GraphServiceClient graphServiceClient = DependencyUtils.getGraphServiceClient();
      // The search matches group and artifact ids within the given asset types. Snapshots are
      // included only if the Exchange preference allows them, and attributes and dependencies are
      // left out of the response.
      GraphServiceQueryBuilder queryBuilder = GraphServiceQueryBuilder.create()
          .withCoordinates(dependency.getGroupId(), dependency.getArtifactId())
          .withAssetTypes(assetTypes)
          .includeSnapshots(ExchangePreferences.includeSnapshots())
          .ignoreAttributes()
          .ignoreDependencies()
          .build();
      GraphServiceResponse<ExchangeAsset> searchByCoordinates = graphServiceClient.search(queryBuilder, Optional.empty());
      List<ExchangeAsset> assets = searchByCoordinates.getElements();
      // Deprecated assets are dropped, and the set collapses versions that several assets report.
      DependencyUtils.filterDeprecated(assets).forEach(asset -> availableVersions.add(asset.getVersion()));
    } catch (ExternalServiceCallException e) {
      MuleCorePlugin.logInfo("Failed to retrieve Exchange asset: " +
          dependency.getGroupId() + ":" + dependency.getArtifactId() + ". " + e.getMessage());
    }
    return availableVersions;
  }

  /**
   * Removes MuleModuleToUpdate in moduleList if their version it's equal to its latest version.
   * The remaining MuleModuleToUpdate are returned.
   * @param moduleList The list of MuleModuleToUpdate to be filtered
   * @return The list of outdated MuleModuleToUpdate
   */
  private List<MuleModuleToUpdate> filterUpToDateModules(List<MuleModuleToUpdate> moduleList) {
    // The comparison is exact string equality between the declared version and the latest version.
    return moduleList.stream()
        .filter(muleModuleToUpdate -> !muleModuleToUpdate.getMuleModule().getVersion()
            .equals(DependencyUtils.getLatestVersion(muleModuleToUpdate.getMuleModule())))
        .collect(Collectors.toList());
  }

  /**
   * Reads the TEST-scope external modules and wraps each with its original scope. It keeps only
   * those the project's pom declares, so modules contributed in other ways are not offered for
   * update.
   */
  private List<IDependency> getMuleModulesForSpecificProject(IMuleApplicationProject muleProject) {
    List<ExternalContributionMuleModule> externalModules = muleProject.getModuleManager(EditingScope.TEST).getExternalModules();
    List<IDependency> dependencies = externalModules.stream().map(
            module -> new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)))
        .collect(Collectors.toList());
    // The pom model is built from the project's descriptor file and is used only to test whether
    // each dependency is declared there.
    PomMuleProjectModel pomModel = PomMuleProjectModel.create(muleProject.getMuleProjectDescriptorFile());
    return dependencies.stream()
        .filter(dependency -> pomModel.hasDependencyLocal(dependency.getDependency()))
        .collect(Collectors.toList());
  }

  // update Mule Modules versions

  public void updateMuleModulesToLatestPatchWithinMajorVersion(List<MuleModuleToUpdate> muleModulesToUpdate) {
    // The provider picks the newest version that keeps the current major version.
    updateMuleModules(muleModulesToUpdate, DependencyUtils::getLatestVersionWithinMajorVersion);
  }

  public void updateMuleModulesToLatestVersion(List<MuleModuleToUpdate> muleModulesToUpdate) {
    updateMuleModules(muleModulesToUpdate, DependencyUtils::getLatestVersion);
  }

  private void updateMuleModules(List<MuleModuleToUpdate> muleModulesToUpdate,
                                 Function<IDependency, String> versionProvider) {
    // One manager per project, reused for every entry that belongs to that project.
    Map<IMuleProject, ModuleDependencyManager> managersByProject = new HashMap<>();

    for (MuleModuleToUpdate muleModuleToUpdate : muleModulesToUpdate) {
      IDependency module = muleModuleToUpdate.getMuleModule();
      IMuleProject project = muleModuleToUpdate.getProject();
      ModuleDependencyManager dependencyManager = managersByProject.computeIfAbsent(project,
                                                                                   key -> new ModuleDependencyManager(project));
      // The dependency is removed while it still carries its current version, then re-added after
      // both version fields are replaced.
      dependencyManager.removeDependencyFromProject(module.getDependency());
      String newVersion = versionProvider.apply(module);
      module.setVersion(newVersion);
      // The original version is set too, so the dependency records the new version as its starting
      // point.
      module.setOriginalVersion(newVersion);
      dependencyManager.addDependencyToProject(module.getDependency());
    }
  }

  // update the info to display

  public List<MuleModuleToUpdate> updateMuleModulesVersionsToDisplay(List<MuleModuleToUpdate> muleModulesToDisplay) {
    // Each entry is looked up on its own, with no grouping by group:artifact, so two projects
    // using one module cause two Exchange queries.
    return muleModulesToDisplay.stream().map(muleModuleToUpdate -> {
      Set<String> availableVersions =
          getAvailableVersionsForDependency(muleModuleToUpdate.getMuleModule(), ASSET_TYPES);
      MuleModuleToUpdate newMuleModuleToUpdate =
          new MuleModuleToUpdate(muleModuleToUpdate.getMuleModule(), muleModuleToUpdate.getProject());
      // Versions are added through the new entry's module, which was built from the same
      // dependency the input entry returned.
      newMuleModuleToUpdate.getMuleModule().getAvailableVersions().addAll(availableVersions);
      return newMuleModuleToUpdate;
    }).collect(Collectors.toList());
  }

}
