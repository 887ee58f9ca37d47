package org.mule.tooling.core.deployer;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Locate key Mule paths.
 *
 */
public final class MuleLocator {

  private static final String CMD_EXTENSION = "cmd";
  private static final String BAT_EXTENSION = "bat";

  private IServerDefinition serverDefinition;

  /**
   * Create a Mule locator using the provide Mule definition.
   * 
   * @param serverDefinition the Mule server definition to query
   * @return the Mule locator instance
   */
  public static MuleLocator create(final IServerDefinition serverDefinition) {
    return new MuleLocator(serverDefinition);
  }

  /**
   * Private constructor.
   * 
   * @param serverDefinition the Mule server definition to query
   */
  private MuleLocator(final IServerDefinition serverDefinition) {
    this.serverDefinition = serverDefinition;
  }

  /**
   * Locate the Mule installation directory, the 'mule' folder under the
   * plugin base directory of the IServerDefinition.
   * 
   * @return the Mule installation path
   */
  public String getInstallationDirectoryRootPath() {
    // Every path in this class derives from this root, e.g. the plugin base directory +
    // /mule/conf.
    return this.serverDefinition.getPluginBaseDirectory().append("mule").toString();
  }

  /**
   * Locate the working directory for mule server. It is the '.mule' folder
   * in the workspace root, created if missing.
   * 
   * @return the Mule working directory path
   */
  public String getWorkingDirectoryRootPath() {
    // Calling this creates the .mule folder as a side effect. mkdir creates only that one level
    // beneath the workspace root.
    File root = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
    File muleFolder = new File(root, ".mule");
    if(!muleFolder.exists()) {
      muleFolder.mkdir();
    }
    return muleFolder.getAbsolutePath(); 
  }

  /**
   * Locate the Mule configuration path.
   * 
   * @return the Mule configuration path
   */
  public String getConfPath() {
    return getInstallationDirectoryRootPath() + File.separator + "conf";
  }

  /**
   * Locate the Mule binary path.
   * 
   * @return the Mule binary path
   */
  public String getBinPath() {
    return getInstallationDirectoryRootPath() + File.separator + "bin";
  }

  /**
   * Locate the Mule lib/boot/exec path.
   * 
   * @return the Mule lib/boot/exec path
   */
  public String getLibBootExecPath() {
    return getInstallationDirectoryRootPath() + File.separator + "lib" + File.separator + "boot" + File.separator + "exec";
  }

  /**
   * Locate the Mule script path.
   * 
   * @return the Mule script path
   */
  public String getScriptPath() {
    return getBinPath() + File.separator + this.getScriptName();
  }
  
  /**
   * Locate the Mule wrapper conf path.
   * 
   * @return the Mule WrapperConf path
   */
  public String getWrapperConfPath() {
    return getInstallationDirectoryRootPath() + File.separator + "conf" + File.separator
        + this.getWrapperConfigName();
  }

  /**
   * Locate the Mule wrapper conf template path.
   * 
   * @return the Mule WrapperConf template path
   */
  public String getWrapperConfBasePath() {
    // For example, .../mule/conf/wrapper.conf becomes .../mule/conf/wrapper.conf.template.
    return getWrapperConfPath() + ".template";
  }

  /**
   * Determines whether the name of a file is the name of a valid mule script.
   *
   * @param fileName - The name of the file.
   * @return true, if it is a valid mule script name, otherwise false.
   */
  public boolean isScriptFilename(String fileName) {
    // Matching: "mule.bat" and "MULE.CMD" pass because of lowercasing. "mule" passes because an
    // empty extension counts as a Unix script. "wrapper.conf" fails. endsWith also accepts
    // extensions that merely end in cmd or bat.
    String extension = FilenameUtils.getExtension(fileName);
    extension = extension != null ? extension.toLowerCase() : "";
    if (extension.endsWith(CMD_EXTENSION) || extension.endsWith(BAT_EXTENSION)) {
      return true;
    } else if (StringUtils.isBlank(extension)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Determines the name of the Mule script based on the current Operating
   * System.
   *
   * @return the name of the script
   */
  private String getScriptName() {
    String script = "";

    // Only Windows, Linux and macOS are recognized. Any other OS throws, so getScriptPath throws
    // there too.
    if (SystemUtils.IS_OS_WINDOWS) {
      script = "mule.bat";
    } else if (SystemUtils.IS_OS_LINUX || SystemUtils.IS_OS_MAC_OSX) {
      script = "mule";
    } else {
      throw new IllegalArgumentException("Unknown operating system " + SystemUtils.OS_NAME);
    }
    return script;
  }


  /**
   * Determines the name of the Mule wrapper configuration.
   *
   * @return the name of the wrapper configuration file
   */
  private String getWrapperConfigName() {

    return "wrapper.conf";
  }

  /**
   * Locate the Mule Agent config path.
   * 
   * @return the Mule Agent config path
   */
  public String getAgentConfPath() {
    return getConfPath() + File.separator + "mule-agent.yml";
  }
}
