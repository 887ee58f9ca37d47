/*
 * Deploys a Mule project to Exchange by running "clean deploy" with an alternate deployment
 * repository. That repository points at the organization's Maven facade URL. The run method picks
 * the pom, builds the command and a packaging request that attaches sources, and wraps them in a
 * MavenBuildJob. It runs that job in the calling thread on the given monitor. The result is
 * reported to the callback: success for an OK status, failure for any other status or a
 * CoreException.
 */
package org.mule.tooling.maven.ui.actions;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.auth.Organization;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.m2.ExchangeMavenFacade;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.cmdline.MavenCommandLine;
import org.mule.tooling.maven.ui.launch.MavenBuildJob;
import org.mule.tooling.maven.ui.utils.MavenUiUtils;

public class ExchangeMavenDeployer implements IRunnableWithProgress {

  /**
   * The %s receives the pom's absolute path, quoted so paths with spaces stay a single argument.
   */
  private static final String DEFAULT_CMDLINE = "mvn -f \"%s\" clean deploy";

  /**
   * The repository id comes from the Exchange facade, and %s receives the repository URL in the
   * id::default::url form.
   */
  private static final String DEFAULT_DEPLOYMENT = "-DaltDeploymentRepository=" + ExchangeMavenFacade.getCurrentId()
      + "::default::%s";

  private MavenBuildJob buildJob;
  private MavenMuleProjectDecorator muleMavenProject;
  private Organization organization;
  private Optional<File> pomFile;
  private ResultCallback callback;

  public ExchangeMavenDeployer(MavenMuleProjectDecorator mavenProject, Organization organization, Optional<File> pomFile,
                               ResultCallback callback) {
    this.muleMavenProject = mavenProject;
    this.organization = organization;
    this.pomFile = pomFile;
    this.callback = callback;
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // An explicit pom file takes precedence over the project's own pom.
    File pomFileToDeploy = pomFile.isPresent() ? pomFile.get() : muleMavenProject.getPomFile();

    // The two templates are joined before formatting, so the first %s gets the pom path and the
    // second gets the organization URL.
    MavenCommandLine commandLine =
        MavenCommandLine.fromString(String.format(DEFAULT_CMDLINE + " " + DEFAULT_DEPLOYMENT,
                                                  pomFileToDeploy.getAbsolutePath(),
                                                  PlatformUrls.getOrganizationBasedMavenFacadeUrl(organization.getId())));
    PackagingRequest packagingRequest = DefaultPackagingRequest.builder(muleMavenProject.getMuleProject()).attachSources(true).build();
    buildJob = new MavenBuildJob(MavenUiUtils.getJobTitle(muleMavenProject.getMuleProject(), commandLine),
                                 commandLine, muleMavenProject.getMuleProject(), pomFileToDeploy, packagingRequest);
    monitor.beginTask("Deploying project to Exchange...", 100);

    try {
      // Runs synchronously. Exceptions other than CoreException propagate, but monitor.done still
      // runs in the finally block.
      IStatus result = buildJob.runInWorkspace(monitor);
      if (result.isOK()) {
        callback.onSuccess();
      } else {
        callback.onFailure();
      }
    } catch (CoreException e) {
      callback.onFailure();
    } finally {
      monitor.done();
    }
  }
}
