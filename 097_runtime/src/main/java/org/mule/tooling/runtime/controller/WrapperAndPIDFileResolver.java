/*
 * Contract for operating-system-specific wrapper, PID and script names, where each path method
 * resolves against the given helper's directories and returns candidate locations.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Path;
import java.util.List;

public interface WrapperAndPIDFileResolver {

  List<Path> getWrapperAnchorPath(MulePathHelper helper);

  List<Path> getWrapperPidFile(MulePathHelper helper);

  List<Path> getMuleJavaPid(MulePathHelper helper);

  String getScriptName();
}
