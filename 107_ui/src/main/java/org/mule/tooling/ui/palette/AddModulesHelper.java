/*
 * Adds Exchange modules to a project, or upgrades modules already there, from a list that a
 * supplier computes on demand. addModules takes snapshots of the APP-scope and TEST-scope modules
 * and calls the supplier only when the project model is valid. It then removes any project module
 * that a requested module with the same group:artifact supersedes with a higher version, and
 * resolves the requested modules not already present through a synchronous resolving runner. Each
 * resolved module is added as a test extension if its group:artifact was test-only before,
 * otherwise as a regular extension. Its required libraries are then resolved asynchronously into
 * the pom, and the Java module also gets compiler configuration. Failures in removal or per-module
 * addition are logged so the remaining modules are still processed.
 */
package org.mule.tooling.ui.palette;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.ProjectModelState;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.ExtensionsCallback;
import org.mule.tooling.core.utils.VersionComparator;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.utils.MavenCompilerConfigurer;

/**
 * Adds modules to the current open project. If the modules are already part of the project then they
 * are updated.
 *
 */
public class AddModulesHelper {

  /**
   * Group:artifact prefix that identifies the Java module in a module id; see isJavaModule.
   */
  private static final String JAVA_MODULE_GA = "org.mule.module:mule-java-module";
  private final IMuleProject muleProject;
  /**
   * Called once per addModules, after the project state check, so dialogs inside it run only for a
   * valid project.
   */
  private final Supplier<List<ExternalContributionMuleModule>> modulesSupplier;

  private AddModulesHelper(IMuleProject muleProject, Supplier<List<ExternalContributionMuleModule>> modulesSupplier) {
    this.muleProject = muleProject;
    this.modulesSupplier = modulesSupplier;
  }

  public static AddModulesHelper create(IMuleProject muleProject, Supplier<List<ExternalContributionMuleModule>> modulesSupplier) {
    return new AddModulesHelper(muleProject, modulesSupplier);
  }

  public void addModules() {
    // An invalid project model only shows a warning; the supplier is not called and nothing
    // changes.
    if (muleProject.getProjectModelState() == ProjectModelState.VALID) {
      List<ExternalContributionMuleModule> projectModules =
          new ArrayList<>(muleProject.getModuleManager(EditingScope.APP).getExternalModules());
      // TEST scope is used as the full module list, and subtracting the APP modules leaves the
      // modules that exist only in test scope.
      List<ExternalContributionMuleModule> allModules =
          new ArrayList<>(muleProject.getModuleManager(EditingScope.TEST).getExternalModules());
      List<ExternalContributionMuleModule> testExtensions = new ArrayList<>(allModules);
      testExtensions.removeAll(projectModules);
      List<ExternalContributionMuleModule> newModules = modulesSupplier.get();
      // A null or empty result from the supplier is treated as nothing to do.
      if ((newModules != null) && (!newModules.isEmpty())) {
        // Superseded versions are removed before adding, so after an upgrade the project does not
        // hold two versions of the same group:artifact.
        List<ExternalContributionMuleModule> modulesToRemove = getModulesToRemove(allModules, newModules);
        modulesToRemove.forEach(this::safeRemoveExtension);
        // Checked against the snapshot taken before removal; a new version is not equal to the
        // removed one, so it is still added.
        List<ExternalContributionMuleModule> modulesToAdd = getModulesToAdd(allModules, newModules);
        addModulesToProject(modulesToAdd, testExtensions);
      }
    } else {
      MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Search in Exchange...",
                                "The current project has an invalid pom.xml file. Please correct the issues before proceeding.");
    }
  }

  /**
   * Drops requested modules equal to ones the project already has, so an identical module is not
   * resolved or added again.
   */
  private List<ExternalContributionMuleModule> getModulesToAdd(List<ExternalContributionMuleModule> projectModules,
                                                               List<ExternalContributionMuleModule> newModules) {
    List<ExternalContributionMuleModule> modulesToAdd = new ArrayList<>(newModules);
    modulesToAdd.removeAll(projectModules);
    return modulesToAdd;
  }

  private List<ExternalContributionMuleModule> getModulesToRemove(List<ExternalContributionMuleModule> projectModules,
                                                                  List<ExternalContributionMuleModule> newModules) {
    // Keys are group:artifact and values are the requested versions; Collectors.toMap throws
    // IllegalStateException if two requested modules share a group:artifact.
    Map<String, String> dependenciesToAddGA = newModules.stream()
        .map(MuleModule::getId)
        .map(MavenUtils::getPluginDependency)
        .collect(Collectors.toMap(MavenUtils::getGA, MavenCoordinates::getVersion));

    return projectModules.stream().filter(module -> {
      String eachGA = MavenUtils.getGA(MavenUtils.getPluginDependency(module.getId()));
      if (dependenciesToAddGA.containsKey(eachGA)) {
        String versionToAdd = dependenciesToAddGA.get(eachGA);
        VersionComparator muleVersionComparator = VersionComparator.forVersion(versionToAdd);
        // Marks a module for removal only if the requested version is strictly higher; for example
        // project 1.0.0 and requested 1.2.0 removes 1.0.0, while requested 1.0.0 or 0.9.0 keeps
        // it.
        if (muleVersionComparator.compareVersionTo(module.getVersion()) > 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }).collect(Collectors.toList());
  }

  /**
   * Logs instead of rethrowing, so one failed removal does not stop the other removals or the add
   * step.
   */
  private void safeRemoveExtension(ExternalContributionMuleModule x) {
    try {
      muleProject.removeMuleExtension(x);
    } catch (Exception e) {
      MuleCorePlugin.logError("Unexpected error while removing extension", e);
    }
  }

  private void addModulesToProject(List<ExternalContributionMuleModule> muleModules,
                                   List<ExternalContributionMuleModule> testExtensions) {
    List<MavenDependency> dependencies = muleModules.stream()
        .map(externalModule -> MavenUtils.getPluginDependency(externalModule.getId()))
        .collect(Collectors.toList());
    // Built from modules that were test-only before removal, so an upgraded test-only module stays
    // in test scope; for example test-only x:y 1.0.0 upgraded to 2.0.0 shares GA x:y and goes
    // through addMuleTestExtension.
    Set<String> testExtensionsGA = testExtensions.stream()
        .map(MuleModule::getId)
        .map(MavenUtils::getPluginDependency)
        .map(MavenUtils::getGA)
        .collect(Collectors.toSet());


    // The sync runner resolves all dependencies in one call; onSuccess receives the resolved
    // modules and onErrorLog logs resolution failures instead of throwing.
    ArtifactResolvingRunnerFactory.syncInstance().runResolvingExtensions(muleProject, dependencies,
                                                                         ExtensionsCallback.builder()
                                                                             .onSuccess(modules -> modules.forEach(module -> {
                                                                               try {
                                                                                 String moduleIdGA =
                                                                                     MavenUtils.getGA(MavenUtils.getPluginDependency(module.getId()));
                                                                                 if (testExtensionsGA.contains(moduleIdGA)) {
                                                                                   muleProject.addMuleTestExtension(module);
                                                                                 } else {
                                                                                   muleProject.addMuleExtension(module);
                                                                                 }
                                                                                 // A CoreException from any step here is logged per
                                                                                 // module, and the loop goes on to the next module.
                                                                                 addRequiredLibraries(module, new NullProgressMonitor());
                                                                                 updatePomIfRequired(module);
                                                                               } catch (CoreException e) {
                                                                                 MuleCorePlugin
                                                                                     .logError("Unexpected error adding required libraries",
                                                                                               e);
                                                                               }

                                                                             }))
                                                                             .onErrorLog()
                                                                             .build(),
                                                                         new NullProgressMonitor());
  }

  private void updatePomIfRequired(ExternalContributionMuleModule module) {
    if (isJavaModule(module.getId())) {
      new MavenCompilerConfigurer(muleProject).configureMavenCompilerIfAbsent();
    }
  }

  private boolean isJavaModule(String moduleId) {
    // The trailing colon forces the whole artifact id to match:
    // "org.mule.module:mule-java-module:1.0.0" matches, while an artifact named
    // "mule-java-module-extra" does not.
    return moduleId.startsWith(JAVA_MODULE_GA + ":");
  }

  private void addRequiredLibraries(ExternalContributionMuleModule ext, IProgressMonitor monitor) {
    Set<MavenDependency> requiredLibraries = ext.getRequiredLibraries();
    // Modules with no required libraries skip resolution completely.
    if (!requiredLibraries.isEmpty()) {
      MavenMuleProjectDecorator decorated = MavenMuleProjectDecorator.decorate(muleProject);
      // Runs asynchronously, so the dependencies can reach the pom after addModules has returned.
      ArtifactResolvingRunnerFactory.asyncInstance().runResolvingDependencies(muleProject, new ArrayList<>(requiredLibraries),
                                                                              DependenciesCallback.builder().onSuccess(sharedLibs -> {
                                                                                // Only requirements that got a non-null entry in the
                                                                                // resolved map are written to the pom; unresolved
                                                                                // ones are silently left out.
                                                                                List<MavenDependency> resolvedDependencies =
                                                                                    requiredLibraries.stream()
                                                                                        .filter(requirement -> sharedLibs
                                                                                            .get(requirement) != null)
                                                                                        .collect(Collectors.toList());
                                                                                decorated.addDependencies(resolvedDependencies);
                                                                              }).onErrorLog().build(), monitor);
    }
  }


}
