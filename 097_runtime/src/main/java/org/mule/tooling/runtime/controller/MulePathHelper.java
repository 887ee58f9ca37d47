/*
 * Derives the locations of a Mule home's directories, configuration files, launch script and
 * wrapper files by resolving fixed names against one root path. The platform-specific names (the
 * script, the wrapper anchor and the PID files) come from a resolver chosen once by operating
 * system when the helper is built. That resolver in turn calls back into this helper for the base
 * directories.
 */
package org.mule.tooling.runtime.controller;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.mule.tooling.utils.OsDetect;

public class MulePathHelper {

  private Path mulePath;
  private WrapperAndPIDFileResolver pidFileResolver;

  public MulePathHelper(Path mulePath) {
    this.mulePath = mulePath;
    OsDetect.OsType operatingSystemType = OsDetect.getOperatingSystemType();
    // Any OS type other than Windows gets the Unix resolver.
    this.pidFileResolver = operatingSystemType.equals(OsDetect.OsType.Windows) ? new WindowsFileResolver() : new UnixFileResolver();
  }

  public Path getMuleHomePath() {
    return mulePath;
  }

  /**
   * Returns every candidate location: the Unix resolver gives two (bin and the lib/boot exec
   * directory), while the Windows one gives only bin.
   */
  public List<Path> getWrapperAnchorFile() {
    return pidFileResolver.getWrapperAnchorPath(this);
  }

  public List<Path> getWrapperPid() {
    return pidFileResolver.getWrapperPidFile(this);
  }

  public List<Path> getMuleJavaPid() {
    return pidFileResolver.getMuleJavaPid(this);
  }

  public Path getBinPath() {
    return mulePath.resolve("bin");
  }

  public Path getDomainsPath() {
    return mulePath.resolve("domains");
  }

  public Path getAppsPath() {
    return mulePath.resolve("apps");
  }

  public Path getLogsPath() {
    return mulePath.resolve("logs");
  }

  public Path getToolingPath() {
    return mulePath.resolve("tmp").resolve("tooling");
  }

  public Path getDefaultDomainPath() {
    return mulePath.resolve("domains").resolve("default");
  }

  /**
   * Prefers lib/boot/exec when it exists on disk and otherwise falls back to lib/boot/tanuki/exec
   * without checking that path, so the result depends on the file system at call time.
   */
  public Path getLibBootExecPath() {
    final Path libBootExec = mulePath.resolve("lib").resolve("boot").resolve("exec");
    if (Files.exists(libBootExec)) {
      return libBootExec;
    }
    return mulePath.resolve("lib").resolve("boot").resolve("tanuki").resolve("exec");
  }

  public Path getWrapperConfFile() {
    return mulePath.resolve("conf").resolve("wrapper.conf");
  }

  public Path getWrapperConfFileTemplate() {
    return mulePath.resolve("conf").resolve("wrapper.conf.template");
  }

  /**
   * Combines bin with the resolver's script name, giving bin/mule.bat on Windows and bin/mule
   * elsewhere.
   */
  public Path getBinaryFile() {
    return mulePath.resolve("bin").resolve(getScriptName());
  }

  public Path getMuleConfigFile() {
    return mulePath.resolve("conf").resolve("mule-config.json");
  }

  public Path getMuleConfigFileTemplate() {
    return mulePath.resolve("conf").resolve("mule-config.json.template");
  }

  public Path getAgentFile() {
    return mulePath.resolve("conf").resolve("mule-agent.yml");
  }

  /**
   * Unlike the other paths, this file sits directly in the Mule home rather than in a
   * subdirectory.
   */
  public Path getInstanceLock() {
    return getMuleHomePath().resolve("Instance.lock");
  }

  private String getScriptName() {
    return pidFileResolver.getScriptName();
  }

  @Override
  public String toString() {
    return "MulePathHelper [mulePath=" + mulePath + ", pidFileResolver=" + pidFileResolver + "]";
  }
}
