/*
 * Resolves the folders a Mule runtime uses for apps, domains, policies, configuration and per-app
 * data, and prepares a runtime's launch folder before deployment. Static methods taking an
 * IServerDefinition build paths under that server's launch folder, while the no-argument ones
 * build under the workspace launch folder from DeploymentSupport. prepareMuleWorkspaceDirectory
 * empties the apps and domains folders and their staging siblings, then creates conf and the
 * default domain and copies default logging configs into conf. Instances wrap one project and
 * derive its deployment, data and build folders from it.
 */
package org.mule.tooling.core.deployer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.StudioFileUtils;

public class DeploymentHelper {

  public static final String MULE_LAUNCH_DIRECTORY = ".mule";
  public static final String MULE_DOMAINS_DIRECTORY = "domains";
  public static final String MULE_CONF_DIRECTORY = "conf";
  public static final String MULE_POLICIES_DIRECTORY = "policies";

  private static final String DEFAULT_LOG4J_PROPERTIES = "log4j.properties";
  private static final String DEFAULT_LOG4J2_PROPERTIES = "log4j2.xml";

  /**
   * Every instance method reads this, and the constructor does not check it for null.
   */
  private IMuleProject muleProject;

  public static File getMuleDefaultDomainDirectory(IServerDefinition serverDefinition) {
    return getMuleDomainDirectory("default", serverDefinition);
  }

  public static File getMuleDomainDirectory(String domainName, IServerDefinition serverDefinition) {
    return new File(getMuleLaunchFolder(serverDefinition), MULE_DOMAINS_DIRECTORY + File.separator + domainName);
  }

  public static boolean prepareMuleWorkspaceDirectory(IServerDefinition serverDefinition) throws IOException {
    File muleAppsFolder = getMuleAppsFolder(serverDefinition);
    File muleDomainsFolder = getMuleDomainsFolder(serverDefinition);
    // The && chain stops at the first folder that fails to clear, leaving later folders untouched
    // and returning false without creating conf or copying files.
    if (clearAndPrepareFolder(muleAppsFolder) && clearAndPrepareFolder(muleDomainsFolder)
        && clearAndPrepareFolder(getStagingFolder(muleAppsFolder)) && clearAndPrepareFolder(getStagingFolder(muleDomainsFolder))) {
      File confFolder = getMuleConfFolder(serverDefinition);
      createIfNotExist(confFolder);
      File newDomainsFolder = getMuleDefaultDomainDirectory(serverDefinition);
      createIfNotExist(newDomainsFolder);
      // The logging defaults are read as classpath resources through the CoreUtils class loader.
      ClassLoader classLoader = CoreUtils.class.getClassLoader();

      try (InputStream log4jDefaultFile = classLoader.getResourceAsStream(DEFAULT_LOG4J_PROPERTIES);
          InputStream log4j2DefaultFile = classLoader.getResourceAsStream(DEFAULT_LOG4J2_PROPERTIES)) {
        // REPLACE_EXISTING overwrites copies already in conf instead of failing with
        // FileAlreadyExistsException.
        Files.copy(log4jDefaultFile, new File(confFolder, DEFAULT_LOG4J_PROPERTIES).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(log4j2DefaultFile, new File(confFolder, DEFAULT_LOG4J2_PROPERTIES).toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        MuleCorePlugin.logError("Error creating runtimes log4j properties files.", e);
        return false;
      }

      return true;


    }
    return false;
  }

  /**
   * Returns true when the folder is new or every child was deleted, and keeps the folder itself. A
   * missing folder counts as success even if mkdirs fails.
   */
  private static boolean clearAndPrepareFolder(File folder) {
    if (!folder.exists()) {
      folder.mkdirs();
      return true;
    } else {
      // clean the folder !
      File[] children = folder.listFiles();
      // listFiles returns null when the path is not a directory or cannot be read, so there is
      // nothing to delete.
      if (children == null) {
        MuleCorePlugin.logError("Error trying to clean the folder " + folder.getName() + " in the embedded mule instance",
                                new IllegalArgumentException("The folder " + folder.getName() + " does not exist."));
        return false;
      }
      boolean ret = true;
      for (File file : children) {
        // The &= keeps going after a failed delete, so every child is attempted while the overall
        // result still becomes false.
        ret &= FileUtils.deleteQuietly(file);
      }
      return ret;
    }
  }

  public static File getStagingFolder(File artifactsFolder) {
    // Builds a sibling folder with -staging appended to the name; for example, <launch>/apps gives
    // <launch>/apps-staging.
    return new File(artifactsFolder.getParentFile(), artifactsFolder.getName() + "-staging");
  }

  /**
   * The apps folder of the workspace's launch folder (.mule/apps), where projects are staged.
   */
  public static File getMuleAppsFolder() {
    return new File(DeploymentSupport.getMuleLaunchFolder(), DeploymentSupport.MULE_APPS_DIRECTORY);
  }

  /**
   * The workspace's launch folder (.mule), where the in-studio launch runs the runtime.
   */
  public static File getMuleLaunchFolder() {
    return DeploymentSupport.getMuleLaunchFolder();
  }

  public static File getMuleDomainsFolder() {
    return new File(getMuleLaunchFolder(), MULE_DOMAINS_DIRECTORY);
  }

  public static File getMulePoliciesFolder() {
    return new File(getMuleLaunchFolder(), MULE_POLICIES_DIRECTORY);
  }

  public static File getDefaultLog4j2PropertiesFile() {
    return new File(new File(getMuleLaunchFolder(), MULE_CONF_DIRECTORY), DEFAULT_LOG4J2_PROPERTIES);
  }

  public static File getMuleAppsFolder(IServerDefinition serverDefinition) {
    return new File(getMuleLaunchFolder(serverDefinition), "apps");
  }

  public static File getMuleDomainsFolder(IServerDefinition serverDefinition) {
    return new File(getMuleLaunchFolder(serverDefinition), MULE_DOMAINS_DIRECTORY);
  }

  public static File getMuleConfFolder(IServerDefinition serverDefinition) {
    return new File(getMuleLaunchFolder(serverDefinition), MULE_CONF_DIRECTORY);
  }

  public static File getDefaultLog4j2PropertiesFile(IServerDefinition serverDefinition) {
    return new File(getMuleConfFolder(serverDefinition), DEFAULT_LOG4J2_PROPERTIES);
  }

  /**
   * Every path that this class derives from a server definition is built beneath the folder
   * returned here.
   */
  public static File getMuleLaunchFolder(IServerDefinition serverDefinition) {
    if ("this //TODO ^".isEmpty()) {
      return StudioFileUtils.getWorkspaceTempLocation().getParentFile();
    } else {
      return new File(MuleLocator.create(serverDefinition).getInstallationDirectoryRootPath());
    }
  }

  public static File getApplicationsDataFolder(IServerDefinition serverDefinition) {
    File muleLaunchFolder = getMuleLaunchFolder(serverDefinition);
    // Per-app data lives in a .mule folder inside the launch folder, and getApplicationDataFolder
    // adds the project name, giving <launch>/.mule/<project>.
    return new File(muleLaunchFolder, MULE_LAUNCH_DIRECTORY);
  }

  public DeploymentHelper(IMuleProject muleProject) {
    this.muleProject = muleProject;
  }

  public File getDeploymentClassesFolder() {
    File projectFolder = getProjectDeploymentFolder();
    return new File(projectFolder, "classes");
  }

  public File getProjectDeploymentFolder() {
    // Spaces become underscores, so a project named "my app" deploys to <launch>/apps/my_app.
    String projectName = muleProject.getName().replace(' ', '_');
    return new File(getMuleAppsFolder(muleProject.getServerDefinition()), projectName);
  }

  public File getProjectRootFile() {
    // Resolves the Java project's resource to its absolute location on disk.
    return muleProject.getJavaProject().getResource().getLocation().toFile();
  }

  public IPath getOutputPath() throws CoreException {
    // JDT returns this as a workspace-relative path, not a file-system path.
    return muleProject.getJavaProject().getOutputLocation();
  }

  public File getTargetFolder() {
    File projectRootFolder = getProjectRootFile();
    return new File(projectRootFolder, "target");
  }

  public File getApplicationDataFolder() {
    File applicationsDataFolder = getApplicationsDataFolder(muleProject.getServerDefinition());
    // The name comes from getProject() and is used without replacing spaces.
    String projectName = muleProject.getProject().getName();
    return new File(applicationsDataFolder, projectName);

  }

  /**
   * The mkdirs result is ignored, so this method does not report a failed creation.
   */
  private static void createIfNotExist(File directory) {
    if (!directory.exists()) {
      directory.mkdirs();
    }
  }
}
