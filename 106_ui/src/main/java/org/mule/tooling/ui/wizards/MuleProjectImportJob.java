/*
 * Runs a project import as a user-visible workspace job, then downloads each imported project's
 * declared extensions and dependencies. runInWorkspace spends half its progress on the import
 * actions and splits the rest evenly across the imported projects. Each project's extensions and
 * dependencies are resolved once; an error callback records a DependencyResolutionRule, and when
 * one exists the user is asked, at most once per job, whether to install artifacts from a
 * temporary repository into the local Maven repository and resolve again with callbacks that add
 * the results to the project. Finally each project's runtime is switched to a given id or one
 * derived from its pom.
 */
package org.mule.tooling.ui.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.mule.maven.client.api.model.MavenConfiguration;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.m2.DependencyResolutionConfiguration;
import org.mule.tooling.core.m2.DependencyResolutionException;
import org.mule.tooling.core.m2.InstallationException;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.internal.DependencyResolutionResult;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.mule.tooling.core.m2.internal.MuleMavenClientResolver;
import org.mule.tooling.core.m2.internal.markers.DependencyResolutionRule;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.runner.ArtifactResolvingRunnerFactory;
import org.mule.tooling.core.module.runner.Callback;
import org.mule.tooling.core.module.runner.DependenciesCallback;
import org.mule.tooling.core.module.runner.ExtensionsCallback;
import org.mule.tooling.core.module.runner.IArtifactResolvingRunner;
import org.mule.tooling.core.packageManager.importing.ImportActionResult;
import org.mule.tooling.core.packageManager.importing.ProjectImportAction;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class MuleProjectImportJob extends WorkspaceJob {

  /**
   * Progress ticks for each half of the job: one half for the import actions, the other shared
   * among the imported projects.
   */
  private static final int TASK_SIZE = 1000;

  /**
   * Wrapped around a five-character version read from the pom to form a server definition id.
   */
  private static final String SERVER_PREFIX = "org.mule.tooling.server.";
  private static final String SERVER_SUFFIX = ".ee";

  private final ProjectImportAction importAction;
  private final String runtimeId;
  /**
   * Folder used as an offline Maven repository from which failed artifacts are installed; null
   * disables that install path.
   */
  private final String tempRepository;

  /**
   * Assigned only by the error callbacks in runInWorkspace; a null value means no resolution error
   * was reported, and the retry step is skipped.
   */
  private DependencyResolutionRule resolveDependenciesRule;
  private DependencyResolutionRule resolvePluginsRule;

  /**
   * Success callbacks for the retry step, built lazily on first use unless a setter supplied one
   * beforehand.
   */
  private Callback<Map<MavenDependency, File>> dependencyCallback;
  private Callback<List<ExternalContributionMuleModule>> pluginCallback;

  /**
   * The user's answer on installing external dependencies; null until first asked, after which the
   * dialog is not shown again for this job.
   */
  private AtomicBoolean installDep = null;

  public MuleProjectImportJob(ProjectImportAction importAction, String projectName, String pathTemporal) {
    // Passes no runtime id, so each project's runtime is read from its pom, and asks for the
    // editor to be opened after a successful run.
    this(importAction, projectName, null, pathTemporal, true);
  }

  public MuleProjectImportJob(ProjectImportAction importAction, String projectName, String runtimeId, String pathTemporal,
      boolean openEditor) {
    super("Mule Import");
    this.importAction = importAction;
    this.runtimeId = runtimeId;
    this.tempRepository = pathTemporal;
    // Marks the job as user-initiated so its progress is shown to the user.
    this.setUser(true);

    if (openEditor) {
      this.addJobChangeListener(new JobChangeAdapter() {

        @Override
        public void done(IJobChangeEvent event) {
          // The first flow is opened only when the job finished with an OK status.
          if (event.getJob().getResult().isOK()) {
            UiUtils.showFirstFlowInProject(projectName);
          }
        }
      });
    }
  }

  public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

    // The first TASK_SIZE ticks go to the import actions, the second TASK_SIZE to dependency
    // downloads.
    SubMonitor submonitor = SubMonitor.convert(monitor, "Importing project", 2 * TASK_SIZE);
    ImportActionResult result = importAction.runAllActions(submonitor.newChild(TASK_SIZE));

    // A failed import aborts the job, rethrowing the action's own exception or a generic
    // CoreException when none was recorded.
    if (!result.isSuccessful()) {
      throw result.getException()
          .orElse(new CoreException(new Status(Status.ERROR, "org.mule.tooling.ui",
                                               "Unspecified error importing project")));
    }

    List<IMuleProject> muleProjects = result.getMuleProjects()
        .orElseThrow(noProjectsException());

    // Example: with TASK_SIZE 1000 and three projects each project gets 333 ticks, and every
    // resolution call below takes 166 of them.
    int ticksPerProject = TASK_SIZE / muleProjects.size();
    submonitor.subTask("Downloading imported project dependencies");

    IArtifactResolvingRunner runner = ArtifactResolvingRunnerFactory.syncInstance();
    for (IMuleProject muleProject : muleProjects) {

      // Declared extensions are turned into Maven coordinates so the same runner can resolve them.
      List<MavenDependency> extensions = muleProject.getDeclaredExtensions().stream()
          .map(MavenUtils::getDependency)
          .collect(Collectors.toList());
      List<MavenDependency> dependencies = muleProject.getDeclaredDependencies();

      runner.runResolvingExtensions(muleProject, extensions, ExtensionsCallback.builder()
          .onError(error -> resolvePluginsRule = DependencyResolutionRule.withErrors(error))
          .build(), submonitor.newChild(ticksPerProject / 2));

      // The retry for extensions runs before dependencies are resolved; it acts only if the error
      // callback above recorded a rule.
      resolvingPluginAndDependenciesExternal(submonitor, ticksPerProject, runner, muleProject, resolvePluginsRule, extensions,
                                             true);
      runner.runResolvingDependencies(muleProject, dependencies, DependenciesCallback.builder()
          .onError(error -> resolveDependenciesRule = DependencyResolutionRule.withErrors(error))
          .build(), DependencyResolutionConfiguration.createDefault()
              .includeProvidedScope(),
                                      submonitor.newChild(ticksPerProject / 2));
      resolvingPluginAndDependenciesExternal(submonitor, ticksPerProject, runner, muleProject, resolveDependenciesRule,
                                             dependencies, false);

      // A runtime given to the constructor wins; otherwise the pom's app.runtime property decides,
      // and with neither the runtime is left unchanged.
      String runtimeIdToChange = runtimeId;

      if (runtimeId == null) {
        runtimeIdToChange = getRuntimeVersionIdFromPom(muleProject);
      }
      if (runtimeIdToChange != null) {
        try {
          List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();
          // The id is matched against the string form of the whole definitions list, and the
          // runtime is changed only when it appears there.
          if (serverDefinitions.toString().contains(runtimeIdToChange)) {
            muleProject.changeRuntime(runtimeIdToChange);
          }
        } catch (CoreException e) {
          // A failure here is logged and the loop moves on to the next project.
          MuleCorePlugin.logError("There was a problem changing the runtime version for project "
              + muleProject.getName(), e);
        }
      }

    }

    return Status.OK_STATUS;
  }

  protected void resolvingPluginAndDependenciesExternal(SubMonitor submonitor, int ticksPerProject,
                                                        IArtifactResolvingRunner runner, IMuleProject muleProject,
                                                        DependencyResolutionRule dependenciesRule,
                                                        List<MavenDependency> dependencies, boolean isPlugin) {
    // Without a recorded rule the earlier resolution reported no error, so nothing is done.
    if (dependenciesRule != null) {
      // When the user agrees and a temporary repository exists, artifacts are installed locally
      // and resolved again; otherwise the recorded exceptions are only logged.
      if (shouldResolveWithLocal(dependencies, muleProject, dependenciesRule)) {
        if (isPlugin) {
          resolvingExtensions(submonitor, ticksPerProject, runner, muleProject, dependenciesRule, dependencies);
        } else {
          resolvingDependencies(submonitor, ticksPerProject, runner, muleProject, dependenciesRule, dependencies);
        }
      } else {
        ArtifactResolvingRunnerFactory.ON_ERROR_LOG.accept(dependenciesRule.getExceptionsMap());
      }
    }
  }

  protected void resolvingExtensions(SubMonitor submonitor, int ticksPerProject, IArtifactResolvingRunner runner,
                                     IMuleProject muleProject, DependencyResolutionRule dependenciesRule,
                                     List<MavenDependency> dependencies) {
    // Built only on the first call and kept in the field, so later calls reuse it; a callback set
    // through setPluginCallback is used as is.
    if (pluginCallback == null) {
      pluginCallback = ExtensionsCallback.builder().onErrorLog().onSuccess(sucess -> {
        try {
          for (ExternalContributionMuleModule contributionMuleModule : sucess) {
            MavenDependency dependency = (MavenDependency) contributionMuleModule.getCoordinates();
            // Test-scoped extensions go to the project's test extensions and all others to its
            // regular ones; a CoreException ends the loop and is logged.
            if (MavenDependency.Scope.TEST.equals(dependency.getScope()))
              muleProject.addMuleTestExtension(contributionMuleModule);
            else
              muleProject.addMuleExtension(contributionMuleModule);
          }
        } catch (CoreException e) {
          MuleCorePlugin.logError("Error solving plugins ", e);
        }
      }).build();
    }
    runner.runResolvingExtensions(muleProject, dependencies, pluginCallback, submonitor.newChild(ticksPerProject / 2));
  }

  protected void resolvingDependencies(SubMonitor submonitor, int ticksPerProject, IArtifactResolvingRunner runner,
                                       IMuleProject muleProject, DependencyResolutionRule dependenciesRule,
                                       List<MavenDependency> dependencies) {
    if (dependencyCallback == null) {
      dependencyCallback = DependenciesCallback.builder().onErrorLog().onSuccess(sucess -> {
        // Resolved dependencies with an API classifier are stored as API spec dependencies; the
        // rest update the project's dependencies in one call, skipped when there are none.
        BaseMuleProject baseProject = (BaseMuleProject) muleProject;
        List<MavenDependency> nonApideps = new ArrayList<>();
        for (MavenDependency dep : sucess.keySet()) {
          if (dep.getClassifier().map(CoreUtils::isAPIClassifier).orElse(false))
            baseProject.addAPISpecDependency(dep);
          else
            nonApideps.add(dep);

        }
        if (!nonApideps.isEmpty()) {
          baseProject.updateDependencies(nonApideps, muleProject);
        }
      }).build();
    }
    runner.runResolvingDependencies(muleProject, dependencies, dependencyCallback,
                                    DependencyResolutionConfiguration.createDefault()
                                        .includeProvidedScope(),
                                    submonitor.newChild(ticksPerProject / 2));
  }

  /**
   * Reads app.runtime from the project's pom properties and builds a server id from its first five
   * characters; for example a value starting with 4.4.0 yields org.mule.tooling.server.4.4.0.ee.
   * Returns null when the property is absent.
   */
  private String getRuntimeVersionIdFromPom(IMuleProject muleProject) {
    MavenMuleProjectDecorator mavenMuleProjectDecorator = MavenMuleProjectDecorator.decorate(muleProject);
    final String runtimeVersionFromPom = (String) mavenMuleProjectDecorator.getProperties().get("app.runtime");
    if (runtimeVersionFromPom != null) {
      String nakedVersion = runtimeVersionFromPom.substring(0, 5);
      return SERVER_PREFIX + nakedVersion + SERVER_SUFFIX;
    }
    return null;
  }

  /**
   * Supplies the exception for orElseThrow when the import result carries no project list.
   */
  private Supplier<? extends IllegalStateException> noProjectsException() {
    return () -> {
      return new IllegalStateException("Project import was successful but no mule projects where imported");
    };
  }

  private boolean shouldResolveWithLocal(List<MavenDependency> dependencies, IMuleProject muleProject,
                                         DependencyResolutionRule dependenciesRule) {
    // The question is asked on the UI thread through syncExec, which blocks this job until the
    // answer has been stored.
    if (this.installDep == null) {
      this.installDep = new AtomicBoolean();
      Display.getDefault().syncExec(() -> installDep.set(openLocalInstallDialog(dependencies)));
    }
    // A no answer returns false without installing anything.
    return installDep.get() ? installExternalDependencies(dependencies, muleProject, dependenciesRule) : false;
  }


  private boolean installExternalDependencies(List<MavenDependency> dependencies, IMuleProject muleProject,
                                              DependencyResolutionRule dependenciesRule) {
    // Returns true whenever a temporary repository is set, even if single artifacts failed to
    // install; false only when there is none.
    if (this.tempRepository != null) {

      List<MavenDependency> fullDependenciesList;
      
      // A list that starts with a Mule plugin is installed as given; otherwise the previously
      // failed dependencies are resolved against the temporary repository to collect what they
      // pull in.
      if (!dependencies.isEmpty() && MavenUtils.isMulePlugin(dependencies.get(0))) {
    	  fullDependenciesList = dependencies;
      } else {
    	  fullDependenciesList = resolveDependenciesIncludedInJar(muleProject, dependencies, dependenciesRule.getExceptionsMap().keySet());
      }

      // Walks the list from its last element to its first.
      for (int index = fullDependenciesList.size() - 1; index >= 0; index--) {
        MavenDependency artifact = fullDependenciesList.get(index);
        final String pathJar = MavenResourceUtils.getRepositoryPath(artifact, File.separator);
        final String pathPom = MavenResourceUtils.getRepositoryPath(artifact.getGroupId(), artifact.getArtifactId(),
                                                                    artifact.getVersion(),
                                                                    artifact.getClassifier(),
                                                                    Optional.of("pom"),
                                                                    File.separator);
        // Both paths follow the Maven repository layout of the artifact under the temporary
        // repository; the pom path uses the same coordinates with the pom extension.
        File jarFile = new File(tempRepository + File.separator + pathJar);
        File pomFile = new File(tempRepository + File.separator + pathPom);

        final Optional<File> pom = pomFile.exists() ? Optional.ofNullable(pomFile) : Optional.empty();

        try {
          // A jar is installed together with its pom when one exists, an artifact with only a pom
          // installs the pom, and one with neither is skipped.
          if (jarFile.exists()) {
            MavenUtils.installFileToLocalRepository(jarFile, pom, artifact);
          } else if (pomFile.exists())
            MavenUtils.installPomToLocalRepository(pomFile, artifact);
        } catch (InstallationException installException) {
          // An install failure is logged and the loop continues with the next artifact.
          MuleCorePlugin.logError("Some artifacts could not be installed correctly", installException);
        }
      }
      return true;
    }
    return false;
  }

  public String getTempRepository() {
    return tempRepository;
  }

  private List<MavenDependency> resolveDependenciesIncludedInJar(IMuleProject muleProject, List<MavenDependency> dependencies,
                                                                 Set<MavenDependency> failedDependencies) {
    // Stays empty when resolution fails, so no transitive artifacts are installed then.
    List<MavenDependency> dependenciesToInstall = Collections.emptyList();
    try {
      // Offline configuration with the temporary folder as local repository, so resolution reads
      // only what is present there.
      MavenConfiguration mavenConfiguration =
          MavenConfiguration.newMavenConfigurationBuilder().localMavenRepositoryLocation(new File(tempRepository)).offlineMode(true)
              .build();
      MuleMavenClientResolver resolver = new MuleMavenClientResolver(MavenCore.getUserSettings(), mavenConfiguration, (session) -> {
      });

      // The resolver factory hands back the same resolver, keeping resolution on the temporary
      // repository.
      DependencyResolutionConfiguration resolutionConfig =
          DependencyResolutionConfiguration.createDefault().withResolverFactory(sessionConfigurator -> resolver);

      // Only the dependencies that failed earlier are resolved here, and each result is reduced to
      // its dependency.
      dependenciesToInstall =
          resolver.resolveDependencies(muleProject, failedDependencies, resolutionConfig, null).stream()
              .map(DependencyResolutionResult::getDependency)
              .collect(Collectors.toList());
    } catch (DependencyResolutionException depException) {
      MuleCorePlugin.logError("Some transitive dependencies could not be resolved.", depException);
    }
    return dependenciesToInstall;
  }

  /**
   * A stored ALWAYS answers yes without a dialog; a prompting state shows a yes/no dialog with a
   * don't-ask-again toggle; any other state answers no.
   */
  protected boolean openLocalInstallDialog(List<MavenDependency> dependencies) {
    IPreferenceStore preferenceStore = MuleCorePlugin.getScopedPreferenceStore();
    final ActionDialogState runServerState =
        ActionDialogState.fromPreference(preferenceStore, "mule_core_plugin_preference_install_external_dependencies");
    if (runServerState.isAlways()) {
      return true;
    }
    if (runServerState.prompt()) {
      MessageDialogWithToggle openYesNoQuestion = MessageDialogWithToggle.openYesNoQuestion(
                                                                                           WidgetUtils.getShell(),
                                                                                           "Install all dependencies",
                                                                                           "Confirm that you want to include project modules and third-party dependencies?",
                                                                                           "Don't ask again.", false,
                                                                                           MuleCorePlugin
                                                                                               .getScopedPreferenceStore(),
                                                                                           "mule_core_plugin_preference_install_external_dependencies");
      // Yes with the toggle checked stores ALWAYS, so later imports skip the dialog.
      if (openYesNoQuestion.getReturnCode() == IDialogConstants.YES_ID) {
        if (openYesNoQuestion.getToggleState()) {
          preferenceStore.setValue("mule_core_plugin_preference_install_external_dependencies",
                                   ActionDialogState.ALWAYS.name());
        }

        return true;
      } else {
        // No with the toggle checked stores NEVER; closing the dialog any other way just answers
        // no.
        if (openYesNoQuestion.getReturnCode() == IDialogConstants.NO_ID) {
          if (openYesNoQuestion.getToggleState()) {
            preferenceStore.setValue("mule_core_plugin_preference_install_external_dependencies",
                                     ActionDialogState.NEVER.name());
          }
        }
      }
    }
    return false;
  }

  /**
   * Lets a caller replace the dependency retry callback before the job runs; resolvingDependencies
   * then skips building its own.
   */
  public void setDependencyCallback(Callback<Map<MavenDependency, File>> dependencyCallback) {
    this.dependencyCallback = dependencyCallback;
  }

  public void setPluginCallback(Callback<List<ExternalContributionMuleModule>> pluginCallback) {
    this.pluginCallback = pluginCallback;
  }


  /**
   * Presetting the answer keeps shouldResolveWithLocal from opening the dialog.
   */
  public void setInstallDep(AtomicBoolean installDep) {
    this.installDep = installDep;
  }

}
