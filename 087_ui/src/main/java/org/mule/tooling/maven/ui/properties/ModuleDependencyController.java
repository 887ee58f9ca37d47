/*
 * Adds Mule modules to a project from three sources: an Exchange search wizard, a Maven coordinate
 * picker and a featured-modules dialog. It also builds the table rows for modules the manager
 * already holds. Every addition is tracked as an analytics event with the project. Each chosen
 * module is then wrapped in a ModuleDependency whose scope comes from
 * DependencyUtils.getOriginalScope and passed to the inherited dependencyAdded or
 * dependenciesAdded. getDependencies joins the manager's modules with the versions the module
 * contribution manager reports for the project's server definition, matched by group and artifact.
 */
package org.mule.tooling.maven.ui.properties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.artifact.versioning.ComparableVersion;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.FeaturedModulesTracker;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.editors.FeaturedModulesDialog;
import org.mule.tooling.ui.project.MavenDependencyPickerDialog;
import org.mule.tooling.ui.properties.DependencyController;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.IDependencyManager;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.ModuleWizardMode;
import org.mule.tooling.ui.properties.dependencies.AddDependencyWizardDialog;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;

public class ModuleDependencyController extends DependencyController<ModuleDependencyManager> {

  private IMuleProject muleProject;

  public ModuleDependencyController(IMuleProject muleProject, ModuleDependencyManager dependencyManager) {
    super(dependencyManager);
    this.muleProject = muleProject;
  }

  public void searchInExchange() {
    AddDependencyWizardDialog<ExternalContributionMuleModule> dialog =
        AddDependencyWizardDialog.create(Display.getCurrent().getActiveShell(), new ModuleWizardMode(dependencyManager));
    if (dialog.open() == Window.OK) {
      List<ExternalContributionMuleModule> result = dialog.getResult();
      AnalyticsRecordsFactory.single(Events.ADD_MODULE_FROM_PALETTE_CONFIGURATION_WINDOW, muleProject)
          .withModuleProperty(result)
          .track();
      // Hands the whole selection over in one call instead of adding modules one by one.
      dependenciesAdded(result.stream()
          .map(module -> new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)))
          .collect(Collectors.toList()));
    }
  }

  public void addMavenDependency() {
    MavenDependencyPickerDialog dialog = new MavenDependencyPickerDialog(Display.getCurrent().getActiveShell());
    dialog.setDefaultClassifier("mule-plugin");
    dialog.setDefaultArtifact("module");
    if (dialog.open() == Window.OK) {
      MavenDependency dependency = dialog.getDependency();
      IDependencyManager.Result<ExternalContributionMuleModule> resolveDependency =
          dependencyManager.resolveDependency(dependency);
      // When resolution fails, nothing is tracked or added.
      if (!resolveDependency.isFailure()) {
        ExternalContributionMuleModule module = resolveDependency.getResult().get();
        AnalyticsRecordsFactory.single(Events.ADD_MAVEN_DEPENDENCY_WIZARD, muleProject)
            .withModuleProperty(Arrays.asList(module))
            .track();
        dependencyAdded(new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)));
      }
    }
  }

  public void addFeaturedModule(List<MavenDependency> projectDependencies) {
    IServerDefinition serverDefinition = muleProject.getServerDefinition();
    // The dialog opens only after featured modules for this server definition are loaded, and
    // otherwise the user is told they are still initializing.
    if (FeaturedModulesTracker.instance().isLoaded(serverDefinition.getId())) {
      List<ExternalContributionMuleModule> workspaceModules =
          MuleCorePlugin.getModuleContributionManager().getModulesFrom(serverDefinition);
      FeaturedModulesDialog featuredDialog = new FeaturedModulesDialog(Display.getCurrent().getActiveShell());
      // Lowercased group-artifact keys of the modules the project already has, used below to drop
      // them from what the dialog offers.
      List<String> dependencyGA = projectDependencies.stream()
          .map(dependency -> MavenUtils.getGA(dependency).toLowerCase())
          .collect(Collectors.toList());
      Map<String, ExternalContributionMuleModule> modules = new HashMap<>();
      // Keeps one module per group-artifact key, and on a repeat the stored module stays only if
      // its version compares lower. For example, with 1.2.0 stored and 1.5.0 arriving, 1.2.0 is
      // lower so the lambda returns and 1.2.0 is kept; with 1.5.0 stored and 1.2.0 arriving, 1.2.0
      // replaces it.
      workspaceModules.forEach(em -> {
        String ga = MavenUtils.getGA(em.getCoordinates());
        if (modules.containsKey(ga)) {
          ExternalContributionMuleModule otherEM = modules.get(ga);
          if (new ComparableVersion(otherEM.getVersion()).compareTo(new ComparableVersion(em.getVersion())) < 0) {
            return;
          }
        }
        modules.put(ga, em);
      });
      // Removes modules the project already declares or lists, by their key.
      dependencyGA.forEach(modules::remove);

      // Sorted by display name so the dialog lists modules alphabetically.
      List<ExternalContributionMuleModule> input = modules.values().stream().sorted((dep1, dep2) -> {
        return dep1.getName().compareTo(dep2.getName());
      }).collect(Collectors.toList());
      featuredDialog.setInput(input);
      // The selection is read, tracked and added inside the callback given to open, not after open
      // returns.
      featuredDialog.open(() -> {
        List<ExternalContributionMuleModule> selectedModules = featuredDialog.getSelectedModules();
        AnalyticsRecordsFactory.single(Events.ADD_MODULE_FROM_FEATURED_MODULES, muleProject)
            .withModuleProperty(selectedModules)
            .track();
        dependenciesAdded(selectedModules.stream()
            .map(module -> new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)))
            .collect(Collectors.toList()));
      });
    } else {
      MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Add from Featured Modules",
                                    "Featured modules are being initialized.");
    }
  }

  public List<IDependency> getDependencies() {
    List<ExternalContributionMuleModule> externalModules = dependencyManager.getDependencies();
    Map<String, Set<ExternalContributionMuleModule>> moduleToAvailableVersions =
        MuleCorePlugin.getModuleContributionManager().getAvailableVersions(externalModules,
                                                                           muleProject.getServerDefinition());

    // Each row takes its scope from the project's original scope for that module.
    List<IDependency> input = externalModules.stream()
        .map(module -> new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)))
        .collect(Collectors.toList());

    // Each row receives every version reported for its key, looked up from the key of the row's
    // rebuilt MavenDependency. The cast holds because each element of input was created as a
    // ModuleDependency just above.
    for (IDependency module : input) {
      String ga = MavenUtils.getGA(module.getDependency());
      for (ExternalContributionMuleModule moduleVersion : moduleToAvailableVersions.get(ga)) {
        ((ModuleDependency) module).addAvailableVersion(moduleVersion);
      }
    }

    return input;
  }

  public IMuleProject getMuleProject() {
    return muleProject;
  }

}
