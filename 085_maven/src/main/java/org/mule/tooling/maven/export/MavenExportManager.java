/*
 * Packages a Mule project by running Maven and locating the built jar in the project's target
 * folder. export drives the flow: for sources-only requests it writes a hidden temporary pom,
 * optionally checks the Maven version, installs an outdated workspace domain into the local
 * repository, runs "mvn clean package", feeds the build output to the progress monitor through a
 * pipe, then finds the artifact, moves it to any requested output file and schedules a workspace
 * refresh. The static name helpers turn the expected artifact name, which may still hold ${...}
 * placeholders, into a regex matched against target folder entries. The temporary pom is removed
 * in export's finally block.
 */
package org.mule.tooling.maven.export;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.m2.IMavenPropertyResolver;
import org.mule.tooling.core.m2.MavenCorePreferences;
import org.mule.tooling.core.m2.MavenModelHelper;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.packageManager.IExportPackageManager;
import org.mule.tooling.core.packageManager.MuleExportStatus;
import org.mule.tooling.core.packageManager.PackagingOptions;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.runner.DefaultMavenRunnerConfiguration;
import org.mule.tooling.maven.runner.MavenExecutionException;
import org.mule.tooling.maven.runner.MavenRunner;
import org.mule.tooling.maven.runner.MavenRunnerBuilder;
import org.mule.tooling.maven.runner.MavenRunnerConfiguration;
import org.mule.tooling.maven.runner.SyncGetResultCallback;
import org.mule.tooling.maven.utils.MavenOutputToMonitorRedirectorThread;
import org.mule.tooling.maven.utils.MavenUtils;

@SuppressWarnings("restriction")
public class MavenExportManager implements IExportPackageManager {

  /**
   * Splits a name at its first ${...} placeholder: group 1 is the text before it, group 2 the
   * placeholder itself and group 3 everything after, which replaceMissingProperties processes
   * recursively.
   */
  private static final Pattern PROPERTY_PATTERN    = Pattern.compile("(.*?)(\\$\\{.*?\\})(.*)");
  /**
   * Matches any text containing ${maven.build.timestamp}; that placeholder is left unresolved so
   * it can later be matched as a wildcard.
   */
  private static final String  TEMPORARY_PROPERTIES_REGEX    = "(.*?)\\$\\{(maven.build.timestamp)\\}(.*)";

  @Deprecated
  public MavenExportManager() {
  }

  @Override
  public MuleExportStatus export(final PackagingRequest packagingRequest, final IProgressMonitor progressMonitor) {

    final MuleExportStatus.Builder exportResultBuilder = MuleExportStatus.builder();
    final IMuleProject muleProject = packagingRequest.getProject();
    final MavenRunner mavenRunner = initializeMavenRunner(muleProject);
    MavenCommandLine commandline = MavenUtils.getCommandLine("mvn clean package", packagingRequest);
    // A failure while writing the temporary pom returns before the try block, so the finally
    // cleanup does not run in that case.
    if (packagingRequest.onlySources()) {
      try {
        customizeOnlyResourcesPom(muleProject, progressMonitor);
      } catch (CoreException e1) {
        return exportResultBuilder.withCoreError(e1.getMessage()).build();
      }
    }

    File pomFile = MavenMuleProjectDecorator.decorate(muleProject).getPomFile();
    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    MavenOutputToMonitorRedirectorThread redirectorThread = null;
    try {
      try (PrintStream printStream = new PrintStream(outputStream);
          PipedOutputStream monitorStream = new PipedOutputStream();
          ByteArrayOutputStream loggingOutStream = new ByteArrayOutputStream()) {
        // The version check writes into the in-memory buffer, not the monitor pipe; its result is
        // fetched but not inspected, so only an exception from it stops the export.
        if (packagingRequest.checkMavenVersion()) {
          SyncGetResultCallback mvnVersionCallback = new SyncGetResultCallback();
          mavenRunner.runBare(MavenCommandLine.fromString("mvn --version"), mvnVersionCallback, outputStream);
          mvnVersionCallback.getResult();
        }
        printMavenCommand(printStream, commandline);

        SyncGetResultCallback mvnBuildCallback = new SyncGetResultCallback();
        long start = System.currentTimeMillis();

        // The domain build writes into the same pipe as the application build and runs first, so
        // an updated domain artifact is in the local repository before the application is
        // packaged.
        installDomainProjectIfNecessary(packagingRequest.getProject(), monitorStream);
        mavenRunner.run(pomFile, commandline, mvnBuildCallback, monitorStream);

        // The redirector reads the other end of the pipe, reports progress under the "Packaging
        // <name>" task and gathers the text in loggingOutStream, which becomes the error message
        // on failure.
        redirectorThread =
            new MavenOutputToMonitorRedirectorThread(new PipedInputStream(monitorStream), SubMonitor.convert(progressMonitor), "Packaging "
                + muleProject.getName(), loggingOutStream);
        redirectorThread.start();

        // Exit code zero means success; any other value falls through to the logging and
        // export-error branch below.
        int result = mvnBuildCallback.getResult();
        if (result == 0) {
          System.out.println("Maven Call: " + (System.currentTimeMillis() - start));

          // When several files match, the first candidate in directory listing order is taken; no
          // extra properties are supplied for name resolution.
          File mavenResult =
              findResultFile(packagingRequest, new DeploymentHelper(muleProject).getTargetFolder(), (candidates, name) -> {
                return candidates.get(0);
              }, new Properties());
          if (packagingRequest.getOutputFile().isPresent()) {
            File packagingRequestFile = packagingRequest.getOutputFile().get();
            // The existing file is deleted first because FileUtils.moveFile refuses a destination
            // that already exists.
            if (packagingRequestFile.exists()) {
              if (!packagingRequestFile.delete()) {
                throw new IllegalStateException("Could not delete existing file at export output location \"" + packagingRequestFile + "\"");
              }
            }
            FileUtils.moveFile(mavenResult, packagingRequestFile);
            mavenResult = packagingRequestFile;
          }

          // The refresh runs as a separate job, so export returns without waiting for it; a failed
          // refresh ends that job with an ERROR status.
          new Job("Refresh project after Maven export") {
            protected IStatus run(IProgressMonitor monitor) {
              try {
                muleProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, SubMonitor.convert(progressMonitor));
              } catch (CoreException refreshException) {
                return new Status(Status.ERROR, "org.mule.tooling.maven", "Error while refreshing project after build");
              }
              return Status.OK_STATUS;
            }
          }.schedule();

          // Null here means no target folder entry matched the expected jar name.
          if (mavenResult != null) {
            return exportResultBuilder.withSuccessfulResult(mavenResult).build();
          } else {
            return exportResultBuilder.withExportError("Could not find the artifact file").build();
          }
        }
        // On a non-zero exit the gathered Maven output is both logged as a warning and returned as
        // the error text.
        String logs = loggingOutStream.toString();
        logOutput(logs, muleProject);
        return exportResultBuilder.withExportError(logs).build();
      }
    } catch (InterruptedException e) {
      MavenPlugin.logWarning("Build interrupted", e);
    } catch (IOException ioe) {
      return exportResultBuilder.withIOError(ioe.getMessage()).build();
    } catch (MavenExecutionException mavenException) {
      return exportResultBuilder.withExportError(mavenException.getMessage()).build();
    } finally {
      // Runs for every outcome of the try block; a CoreException while deleting the temporary pom
      // replaces the status about to be returned with a core error, and the redirector interrupt
      // below is then skipped.
      try {
        removeTempPomFileIfNecessary(muleProject);
      } catch (CoreException e) {
        return exportResultBuilder.withCoreError(e.getMessage()).build();
      }
      if (redirectorThread != null) {
        redirectorThread.interrupt();
      }
    }
    return null;
  }

  /**
   * Deletes any leftover temporary pom, then generates .org.mule.tooling.pom from the project's
   * Maven coordinates, kind, Java project and server definition, and marks it hidden.
   */
  private void customizeOnlyResourcesPom(IMuleProject muleProject, IProgressMonitor progressMonitor) throws CoreException {
    removeTempPomFileIfNecessary(muleProject);
    final MavenDependency mavenDependency = MavenModelHelper.mavenDependency(muleProject.getMuleProjectModel().getGroupId(), muleProject
        .getMuleProjectModel().getArtifactId(), muleProject.getMuleProjectModel().getVersion());

    final IFile newPomFile =
        MavenResourceUtils.createPomFile(".org.mule.tooling.pom", false, muleProject.getKind(), muleProject.getJavaProject(),
                                         muleProject.getServerDefinition(), mavenDependency, progressMonitor);
    hideFile(newPomFile);
  }

  private void hideFile(IFile newPomFile) throws CoreException {
    ResourceAttributes resourceAttributes = newPomFile.getResourceAttributes();
    resourceAttributes.setHidden(true);
    newPomFile.setResourceAttributes(resourceAttributes);
  }

  /**
   * Deleting with force set removes the file even if it is out of sync with the file system; a
   * missing file is left alone.
   */
  private void removeTempPomFileIfNecessary(IMuleProject muleProject) throws CoreException {
    IFile file = muleProject.getProject().getFile(".org.mule.tooling.pom");
    if (file.exists()) {
      file.delete(true, new NullProgressMonitor());
    }
  }



  /**
   * Only applications whose declared domain coordinates resolve to a workspace domain project are
   * affected; other projects return at once.
   */
  public static void installDomainProjectIfNecessary(final IMuleProject muleProject, PipedOutputStream monitorStream) throws MavenExecutionException, InterruptedException {
    if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
      IMuleApplicationProject muleApplicationProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
      Optional<MavenDependency> domainCoordinates = muleApplicationProject.getDomainCoordinates();
      Optional<IMuleDomainProject> maybeDomainProject = domainCoordinates.flatMap(DomainUtils::findDomainProjectSafely);
      if (maybeDomainProject.isPresent()) {
        IMuleDomainProject domainProject = maybeDomainProject.get();
        MavenRunner mavenRunner = initializeMavenRunner(domainProject);
        try {
          // The domain is rebuilt with "mvn clean install" and attached sources only when its
          // sources changed after its artifact in the local repository; getResult is called before
          // returning, and a CoreException from the timestamp lookup is logged and the install
          // skipped.
          if (MuleResourceUtils.getLastModificationTimeStamp(domainProject.getJavaProject()) > CoreUtils
              .getFileInLocalRepo(domainProject.getMavenCoordinates()).lastModified()) {
            final DefaultPackagingRequest domainPackagingRequest = DefaultPackagingRequest.builder(domainProject).attachSources().build();
            final MavenCommandLine commandline = MavenUtils.getCommandLine("mvn clean install", domainPackagingRequest);
            SyncGetResultCallback muleExportStatus = new SyncGetResultCallback();
            mavenRunner.run(MavenMuleProjectDecorator.decorate(domainProject).getPomFile(), commandline, muleExportStatus, monitorStream);
            muleExportStatus.getResult();
          }
        } catch (CoreException e) {
          MuleCorePlugin.logError("Error when getting last modification time from domain project " + domainProject, e);
        }
      }
    }
  }


  private void logOutput(String loggingOutStream, IMuleProject muleProject) throws IOException {
    MuleCorePlugin.logWarning("Log output for packaging project " + muleProject.getName() + "\n" + loggingOutStream);
  }

  /**
   * Writes a blank line, then "[time] Running: <command>", with the time of day in
   * DateFormatUtils' ISO time format without the T prefix.
   */
  private void printMavenCommand(final PrintStream printStream, final MavenCommandLine commandline) {
    printStream.println();
    printStream.append("[");
    printStream.append(DateFormatUtils.ISO_TIME_NO_T_FORMAT.format(new Date()));
    printStream.append("] ");
    printStream.append("Running: " + commandline.getCommand());
    printStream.println();
  }

  /**
   * Builds a runner from workspace preferences: external Maven at the configured path unless the
   * embedded one is selected, using the Java home of the project's default JVM. A new runner is
   * made on each call, for the application and again for its domain.
   */
  private static MavenRunner initializeMavenRunner(IMuleProject muleProject) {
    boolean useExternalMaven = !MavenCorePreferences.isEmbeddedMaven();
    final String mavenHomeDirectory = MavenCorePreferences.getMavenPath();
    final MavenRunnerConfiguration runnerConfiguration =
        new DefaultMavenRunnerConfiguration(useExternalMaven, mavenHomeDirectory, "");

    final MavenRunner mavenRunner =
        MavenRunnerBuilder.with(runnerConfiguration).setJavaHome(VMUtils.getDefaultJvmHome(muleProject.getJavaProject())).build();
    return mavenRunner;
  }

  /**
   * Turns expectedZipFileName into a regex and returns the single matching entry of targetFolder,
   * null when none matches, or the callback's choice when several do. For example "app-${v}.jar"
   * becomes "app-.*?.jar", which String.matches tests against each whole file name.
   */
  public static File findFileWithProperties(File targetFolder, String expectedZipFileName,
                                            BiFunction<List<File>, String, File> onMultipleResults) {
    String replaced = replaceMissingProperties(expectedZipFileName, null, false);
    replaced = escapeKnowConflictiveCharacters(replaced);
    final File[] targetFiles = targetFolder.listFiles();
    final List<File> candidateFiles = new LinkedList<>();
    for (File file : targetFiles) {
      if (file.getName().matches(replaced)) {
        candidateFiles.add(file);
      }
    }
    if (candidateFiles.size() > 1) {
      return onMultipleResults.apply(candidateFiles, expectedZipFileName);
    } else {
      return candidateFiles.isEmpty() ? null : candidateFiles.get(0);
    }
  }

  /**
   * Only "+" is escaped, so a name like "1.0+build" matches itself instead of reading "0+" as one
   * or more zeros.
   */
  private static String escapeKnowConflictiveCharacters(String expectedZipFileName) {
    expectedZipFileName = expectedZipFileName.replace("+", "\\+");
    return expectedZipFileName;
  }


  /**
   * With resolve false every placeholder becomes the lazy wildcard ".*?"; with resolve true each
   * placeholder except ${maven.build.timestamp} goes to the resolver, and the timestamp one is
   * kept as written. The text after each placeholder is handled recursively, so all placeholders
   * are processed left to right, and a name without any is returned unchanged. The resolver is
   * used only when resolve is true, so null is accepted otherwise.
   */
  private static String replaceMissingProperties(String expectedZipFileName, IMavenPropertyResolver mavenPropertyResolver, boolean resolve) {
    Matcher matcher = PROPERTY_PATTERN.matcher(expectedZipFileName);
    if (matcher.find()) {
      StringBuilder stringBuilder = new StringBuilder();
      final String leftGroup = matcher.group(1);
      if (leftGroup != null) {
        stringBuilder.append(leftGroup);
      }
      if (resolve) {
        final String property = matcher.group(2);
        if (!property.matches(TEMPORARY_PROPERTIES_REGEX)) {
          stringBuilder.append(mavenPropertyResolver.resolveProperties(property));
        } else {
          stringBuilder.append(property);
        }
      } else {
        stringBuilder.append(".*?");
      }
      final String rightGroup = matcher.group(3);
      if (rightGroup != null) {
        stringBuilder.append(replaceMissingProperties(rightGroup, mavenPropertyResolver, resolve));
      }
      return stringBuilder.toString();
    }
    return expectedZipFileName;
  }

  /**
   * The final artifact name comes from the decorator with the packaging options and
   * extraProperties applied, and ".jar" is appended.
   */
  public static String getExpectedJarFileName(PackagingRequest packagingRequest, Properties extraProperties) {
    MavenMuleProjectDecorator mavenDecorator = MavenMuleProjectDecorator.decorate(packagingRequest.getProject());
    String artifactFinalName = mavenDecorator.getArtifactFinalName(getPackagingOptions(packagingRequest), extraProperties);
    return artifactFinalName + ".jar";
  }

  /**
   * Starts from the unresolved final name and resolves everything but the build timestamp, e.g.
   * "app-${v}-${maven.build.timestamp}.jar" becomes "app-1.0-${maven.build.timestamp}.jar" when v
   * resolves to 1.0.
   */
  private static String getExpectedJarRawFileName(PackagingRequest packagingRequest) {
    MavenMuleProjectDecorator mavenDecorator = MavenMuleProjectDecorator.decorate(packagingRequest.getProject());
    String artifactFinalName = mavenDecorator.getRawArtifactFinalName(getPackagingOptions(packagingRequest));
    artifactFinalName = artifactFinalName + ".jar";
    artifactFinalName = replaceMissingProperties(artifactFinalName, mavenDecorator.getPropertyResolver(), true);
    return artifactFinalName;
  }

  private static PackagingOptions getPackagingOptions(PackagingRequest packagingRequest) {
    // The test jar flag depends only on whether the "export.test_jar" option is present, not on
    // its value.
    return PackagingOptions.builder().lightweightPackage(packagingRequest.isLightweight()).testJar(packagingRequest.getOption("export.test_jar").isPresent()).build();
  }

  /**
   * If the raw name still holds ${maven.build.timestamp}, whose value depends on when the build
   * ran, the search uses that raw name with the placeholder turned into a wildcard; otherwise it
   * uses the fully resolved final name.
   */
  public static File findResultFile(final PackagingRequest packagingRequest, File targetFolder,
                                    BiFunction<List<File>, String, File> onMultipleResults, Properties extraProperties) {
    String expectedJarFileName = getExpectedJarFileName(packagingRequest, extraProperties);
    String expectedJarRawFileName = getExpectedJarRawFileName(packagingRequest);

    if (expectedJarRawFileName == null || !expectedJarRawFileName.matches(TEMPORARY_PROPERTIES_REGEX)) {
      return findFileWithProperties(targetFolder, expectedJarFileName, onMultipleResults);
    } else {
      return findFileWithProperties(targetFolder, expectedJarRawFileName, onMultipleResults);
    }
  }


}
