/*
 * Supplies the Windows file names for the Mule launch script and wrapper files. Each is resolved
 * only under the bin directory, so every list it returns holds exactly one path.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class WindowsFileResolver implements WrapperAndPIDFileResolver {

  private static final String MULE_WINDOWS_SCRIPT_NAME = "mule.bat";
  private static final String MULE_EE_JAVA_PID = ".mule_ee.java.pid";
  /**
   * Starts with a dot, unlike the Unix wrapper PID name, and lives in bin rather than in the Mule
   * home.
   */
  private static final String MULE_EE_PID = ".mule_ee.pid";
  private static final String WRAPPER_ANCHOR_UNIX = ".wrapper.anchor";

  @Override
  public List<Path> getWrapperAnchorPath(MulePathHelper helper) {
    return Arrays.asList(helper.getBinPath().resolve(WRAPPER_ANCHOR_UNIX));
  }

  @Override
  public List<Path> getWrapperPidFile(MulePathHelper helper) {
    return Arrays.asList(helper.getBinPath().resolve(MULE_EE_PID));
  }

  @Override
  public List<Path> getMuleJavaPid(MulePathHelper helper) {
    return Arrays.asList(helper.getBinPath().resolve(MULE_EE_JAVA_PID));
  }

  @Override
  public String getScriptName() {
    return MULE_WINDOWS_SCRIPT_NAME;
  }

}
