/*
 * Builds a Mule project with Maven as a background job and copies the resulting jar into the
 * output folder of a deployment request. When the request has no project, a prebuilt artifact from
 * the request options is copied instead. Otherwise the compile target and descriptor are updated,
 * a command line is assembled from preferences plus request options, and the build job is run and
 * waited on. The produced jar is then looked up in the target folder. After each build, a second
 * job running the process-classes phase with the same non-goal arguments is created and stored.
 * When several candidate files match, the onMultipleResults callback picks one, by default through
 * a modal list dialog.
 */
package org.mule.tooling.maven.ui.launch;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.packageManager.BaseExportDelegate;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.export.MavenExportManager;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;
import org.mule.tooling.maven.utils.MavenCompilerPluginUtils;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.utils.ObjectHolder;

/**
 * Provides a build step to the deployment process.
 * 
 */
public class MavenDeploymentStrategy implements DeploymentStrategy {

  public static final String SNAPSHOT_UPDATES_ARG = "-U";
  private static final String NOT_SNAPSHOT_UPDATES_ARG = "-nsu";
  protected static final IStatus FAIL_STATUS =
      new Status(IStatus.CANCEL, "org.mule.tooling.maven.ui", "status to indicate a deployment failure (development only, not intended to propagate to the user)");
  public static final String MAVEN_COMMAND_LINE_ARGUMENTS = "maven.command.line";
  public static final String MAVEN_SNAPSHOT_UPDATES = "maven.snapshot.updates";
  protected static final int DEFAULT_LIST_SIZE = 5;
  private static final String REFRESH_DESCRIPTOR_MAVEN_PHASE = "process-classes";
  /**
   * The default creates a MavenBuildJob with the console shown; the second constructor accepts any
   * other job factory.
   */
  private final BiFunction<IProject, MavenCommandLine, Job> buildJobProvider;
  /**
   * Passed to MavenExportManager.findResultFile to choose among several candidate files; the
   * default asks the user in a dialog.
   */
  private BiFunction<List<File>, String, File> onMultipleResults;

  public MavenDeploymentStrategy() {
    this(generateBuildJobProvider(true), MavenDeploymentStrategy::promptFromCandidates);
  }

  public MavenDeploymentStrategy(final BiFunction<IProject, MavenCommandLine, Job> buildJobProvider,
                                 final BiFunction<List<File>, String, File> onMultipleResults) {
    this.buildJobProvider = buildJobProvider;
    this.onMultipleResults = onMultipleResults;
  }

  /**
   * showingConsole is passed to every MavenBuildJob: the main build uses true and the
   * process-classes job uses false. Each call creates a fresh IMuleProject and a default packaging
   * request.
   */
  private static BiFunction<IProject, MavenCommandLine, Job> generateBuildJobProvider(boolean showingConsole) {
    return (project, commandline) -> {
      final IMuleProject muleProject = MuleRuntime.create(project);
      return new MavenBuildJob(MavenUiUtils.getJobTitle(muleProject, commandline),
                               commandline, muleProject, MavenMuleProjectDecorator.decorate(muleProject).getPomFile(),
                               DefaultPackagingRequest.builder(muleProject).build(), showingConsole);
    };
  }

  public boolean appliesTo(IMuleProject muleProject) {
    return true;
  }

  /**
   * Returns false and logs an error when no jar is found. Throws CoreException when the copy
   * fails, and IllegalArgumentException when a required option is absent.
   */
  public boolean deployToEmbeddedInstance(PackagingRequest request) throws CoreException {
    IMuleProject muleProject = request.getProject();
    File resultingJarFile;
    // With no project, no build runs; the artifact must come from the "maven.export.artifact_file"
    // option.
    if (muleProject == null) {
      resultingJarFile = request.getOption("maven.export.artifact_file")
          .map(File.class::cast)
          .orElseThrow(() -> new IllegalArgumentException("an artifact file should be provided for a package request with missing project"));
    } else {
      // The compiler target and the deployment descriptor are updated before packaging, so the
      // build sees both changes.
      MavenCompilerPluginUtils.checkAndUpdateJavaCompilationTarget(muleProject);
      final MavenCommandLine commandline = getCommandLine(request);
      MuleApplicationDeployment.updateDeploymentDescriptor(muleProject);
      resultingJarFile = packageJarFile(request, commandline);
    }

    boolean packageSuccessful = resultingJarFile != null;
    if (packageSuccessful) {
      try {
        File destinationMuleFolder = request.getOutputFile()
            .orElseThrow(() -> new IllegalArgumentException("output file is mandatory for packaging requests used in deployment strategies"));
        // A prebuilt artifact keeps its own file name; a built project is copied under the
        // project's default application jar name.
        FileUtils.copyFile(resultingJarFile,
                           new File(destinationMuleFolder,
                                    muleProject == null ? resultingJarFile.getName() : BaseExportDelegate.getDefaultApplicationJarName(muleProject)));
      } catch (IOException e) {
        throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.maven.ui",
                                           "Unable to copy project zip file to the embedded Mule instance. Project: " + muleProject, e));
      }
    } else {
      MuleCorePlugin.logError("Unable to find result application jar file", new RuntimeException());
    }
    return packageSuccessful;
  }

  /**
   * The result is the base command line from the preferences, with snapshot updates optionally
   * forced, followed by the trimmed extra arguments from the request. For example, base "mvn clean
   * package -nsu" with updates true and extra " -DskipTests " gives "mvn clean package -U
   * -DskipTests".
   */
  public static MavenCommandLine getCommandLine(PackagingRequest request) {
    String cmdLineString = request.getOption(MAVEN_COMMAND_LINE_ARGUMENTS)
        .map(cmdLine -> " " + ((String) cmdLine).trim())
        .orElse("");
    StringBuilder baseCommandlineBuilder = new StringBuilder(MavenUIPlugin.getDefault().getPreferences().getBaseCommandline());
    // A false or absent option leaves the base line unchanged; the cast expects a Boolean value.
    request.getOption(MAVEN_SNAPSHOT_UPDATES).ifPresent(update -> {
      if ((Boolean) update) {
        // Only the first "-nsu" is replaced, in place, so argument order is kept; otherwise "-U"
        // is appended at the end.
        if (baseCommandlineBuilder.toString().contains(NOT_SNAPSHOT_UPDATES_ARG)) {
          int start = baseCommandlineBuilder.indexOf(NOT_SNAPSHOT_UPDATES_ARG);
          baseCommandlineBuilder.replace(start, start + NOT_SNAPSHOT_UPDATES_ARG.length(), SNAPSHOT_UPDATES_ARG);
        } else {
          baseCommandlineBuilder.append(" ").append(SNAPSHOT_UPDATES_ARG);
        }
      }
    });
    return MavenCommandLine.fromString(baseCommandlineBuilder.toString() + cmdLineString);
  }

  /**
   * Each goal is removed once from the argument list, and the remaining arguments follow "mvn
   * process-classes". For example, goals [clean, package] and arguments [clean, package,
   * -DskipTests] give "mvn process-classes -DskipTests ". The list returned by getArgumentsList
   * must be mutable for remove to work.
   */
  private MavenCommandLine getMavenCompileCommandLine(MavenCommandLine originalCommandLine) {
    final List<String> arguments = originalCommandLine.getArgumentsList();
    for (String goal : originalCommandLine.getGoals()) {
      arguments.remove(goal);
    }
    StringBuilder compileCommandLine = new StringBuilder(String.format("mvn %s ", REFRESH_DESCRIPTOR_MAVEN_PHASE));
    for (String argument : arguments) {
      compileCommandLine.append(argument);
      compileCommandLine.append(" ");
    }
    return MavenCommandLine.fromString(compileCommandLine.toString());
  }

  /**
   * The job is built without the console and marked as a non-user, build-priority job. It is
   * handed to MuleApplicationDeployment for storage rather than scheduled here.
   */
  private void generateProcessClassesJob(IMuleProject muleProject, MavenCommandLine commandline) {
    Job buildCompileJob = generateBuildJobProvider(false).apply(muleProject.getProject(), commandline);
    buildCompileJob.setUser(false);
    buildCompileJob.setPriority(Job.BUILD);
    MuleApplicationDeployment.storeProcessClassesJob(muleProject.getProject(), buildCompileJob);
  }

  public File packageJarFile(PackagingRequest request) {
    final MavenCommandLine commandline = getCommandLine(request);
    return packageJarFile(request, commandline);
  }

  /**
   * Throws IllegalStateException for projects that are not Maven based. The build runs under the
   * workspace root rule, so it conflicts with any job holding a workspace resource rule, and this
   * method blocks until the job ends.
   */
  private File packageJarFile(PackagingRequest request, final MavenCommandLine commandline) {
    final IMuleProject muleProject = request.getProject();
    if (!MavenUtils.isMavenBased(muleProject)) {
      throw new IllegalStateException("project " + muleProject + " is not maven based");
    }
    final Job buildJob = buildJobProvider.apply(muleProject.getProject(), commandline);
    buildJob.setUser(false);
    buildJob.setPriority(Job.BUILD);
    buildJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
    buildJob.schedule();

    safeJoin(buildJob);
    // The process-classes job is stored whether or not the build succeeded; the jar is looked up
    // only when the result is OK.
    generateProcessClassesJob(muleProject, getMavenCompileCommandLine(commandline));
    // A null return tells deployToEmbeddedInstance that packaging failed.
    return buildJob.getResult().isOK() ? getResultingJarFile(request, muleProject, commandline) : null;
  }

  /**
   * Each property from the command line becomes a run property; one given without a value, like
   * -DskipTests, is recorded as "true".
   */
  private File getResultingJarFile(PackagingRequest request, final IMuleProject muleProject, final MavenCommandLine commandline) {
    final DeploymentHelper deploymentHelper = new DeploymentHelper(muleProject);
    Properties runProperties = new Properties();
    commandline.getProperties()
        .forEach(p -> runProperties.setProperty(p.getKey(), p.getValue() != null ? p.getValue() : Boolean.TRUE.toString()));
    return MavenExportManager.findResultFile(request, deploymentHelper.getTargetFolder(), onMultipleResults, runProperties);
  }

  /**
   * Runs the dialog on the UI thread through syncExec and blocks until it closes; it returns null
   * if the user cancels. With 2 candidates the list height is max(3, 5) = 5 rows; with 7
   * candidates it is 8.
   */
  static File promptFromCandidates(final List<File> candidateFiles, final String expectedZipFileName) {
    // The holder carries the selection out of the Runnable, since a local variable cannot be
    // reassigned from inside it.
    ObjectHolder<File> file = new ObjectHolder<>();
    Display.getDefault().syncExec(new Runnable() {

      @Override
      public void run() {
        ElementListSelectionDialog selectionDialog = new ElementListSelectionDialog(null, new FileLabelProvider());
        selectionDialog.setElements(candidateFiles.toArray());
        selectionDialog.setTitle("Select result file to deploy");
        selectionDialog
            .setMessage(WordUtils.wrap("The final name of the project (" + expectedZipFileName + ") "
                + "cannot be fully resolved, and multiple candidate files were found to select as the result of the Maven build.", 100)
                + "\n" + "Please select the file to deploy to the runtime:");
        selectionDialog.setBlockOnOpen(true);
        selectionDialog.setMultipleSelection(false);
        selectionDialog.setHelpAvailable(false);
        selectionDialog.setSize(25, Math.max(candidateFiles.size() + 1, DEFAULT_LIST_SIZE));
        int result = selectionDialog.open();
        file.set(result == Window.OK ? (File) selectionDialog.getFirstResult() : null);
      }
    });
    return file.get();
  }

  /**
   * An interrupt ends the wait early and is not passed on to the caller.
   */
  private void safeJoin(final Job buildJob) {
    try {
      buildJob.join();
    } catch (InterruptedException e) {
      // Nothing to do.
    }
  }

  /**
   * Creates a default strategy instance only to reach the private helper, storing a
   * process-classes job with no extra arguments.
   */
  public static void generateDefaultProcessClassesJob(IMuleProject muleProject) {
    MavenDeploymentStrategy deploymentStrategy = new MavenDeploymentStrategy();
    deploymentStrategy.generateProcessClassesJob(muleProject, MavenCommandLine.fromString("mvn " + REFRESH_DESCRIPTOR_MAVEN_PHASE));
  }

  /**
   * Shows each candidate by its file name alone, without the directory.
   */
  private static class FileLabelProvider extends LabelProvider {

    public String getText(Object element) {
      return ((File) element).getName();
    }
  }

}
