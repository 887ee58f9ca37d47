/*
 * Supplies the Unix file names for the Mule launch script and wrapper files, resolved through the
 * helper's base directories. The anchor and Java PID files each have two candidate places, bin and
 * the lib/boot exec directory, while the wrapper PID file sits directly in the Mule home.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

public class UnixFileResolver implements WrapperAndPIDFileResolver {

  private static final String MULE_SCRIPT_NAME = "mule";
  private static final String MULE_EE_JAVA_PID = ".mule_ee.java.pid";
  /**
   * Unlike the Windows name, this one has no leading dot.
   */
  private static final String MULE_EE_PID = "mule_ee.pid";
  private static final String WRAPPER_ANCHOR_UNIX = ".wrapper.anchor";

  @Override
  public List<Path> getWrapperAnchorPath(MulePathHelper helper) {
    return Arrays.asList(helper.getBinPath().resolve(WRAPPER_ANCHOR_UNIX), helper.getLibBootExecPath().resolve(WRAPPER_ANCHOR_UNIX));
  }

  @Override
  public List<Path> getWrapperPidFile(MulePathHelper helper) {
    return Arrays.asList(helper.getMuleHomePath().resolve(MULE_EE_PID));
  }

  @Override
  public List<Path> getMuleJavaPid(MulePathHelper helper) {
    return Arrays.asList(helper.getBinPath().resolve(MULE_EE_JAVA_PID), helper.getLibBootExecPath().resolve(MULE_EE_JAVA_PID));
  }

  @Override
  public String getScriptName() {
    return MULE_SCRIPT_NAME;
  }


}
