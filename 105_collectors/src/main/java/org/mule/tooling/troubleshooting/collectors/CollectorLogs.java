/*
 * Copies three groups of log files into subfolders of the given output folder. The first group is
 * the logs of each registered runtime server definition. The second is the workspace metadata log.
 * The third is the logs of tooling instances under the tooling client bundle's data area, plus the
 * running tooling instance. collect runs the three steps in order, and turns each step's
 * IOException into a tagged CollectorError so the later steps still run.
 */
package org.mule.tooling.troubleshooting.collectors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.client.startup.ToolingNotAvailableException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.MuleLocator;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.controller.MulePathHelper;
import org.osgi.framework.Bundle;

public class CollectorLogs extends AbstractCollector {

  private static final String NAME = "Tooling - Runtime - Workspace logs";
  private static final String DESCRIPTION = "Tooling, Runtime, Workspace  logs are added to zip file";

  private static final String RUNTIMES_FOLDER = ".runtimes";
  private static final String TOOLING_PREFIX ="tooling-";

  /**
   * Relative path appended to the workspace root location to reach the platform log file.
   */
  private String workspaceMetadataLogFile = ".metadata/.log";
  
  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public List<CollectorError> collect(File outputFolder) {
    // Stays empty when every step succeeds, so callers can treat an empty list as full success.
    List<CollectorError> out = new ArrayList<>();
    // Runtime logs
    File runtimeDir = new File(outputFolder, "runtime-logs");
    // mkdir's result is ignored, so an existing folder is simply reused.
    runtimeDir.mkdir();
    MuleCorePlugin.getServerManager().getServerDefinitions().stream().forEach(definition -> {
        try {
          // Each definition gets its own subfolder, so two definitions with the same versioned
          // name would share one folder.
          File runtimeX = new File(runtimeDir, definition.getVersionWithSuffix());
          copyRuntimeLogs(definition, runtimeX);
        } catch (IOException e1) {
          // An IOException here skips only this definition; the loop goes on with the rest.
          out.add(new CollectorError(this, "[Runtime logs error] " + e1.getMessage()));
        }
      });
    // Workspace logs
    File workspaceDir = new File(outputFolder, "workspace-logs");
    workspaceDir.mkdir();
    try {
        copyWorkspaceLog(workspaceDir);
    } catch (IOException e) {
        out.add(new CollectorError(this, "[Workspace logs error] " + e.getMessage()));
    }
    // Tooling logs
    File toolingDir = new File(outputFolder, "tooling-logs");
    toolingDir.mkdir();
    try {
      copyToolingLogs(toolingDir);
    } catch (IOException e) {
      out.add(new CollectorError(this, "[Tooling logs error] " + e.getMessage()));
    }
    return out;
  }

  //
  // Runtime logs
  //
  private void copyRuntimeLogs(IServerDefinition definition, File directory) throws IOException {
    // Resolves the runtime's installation root, from which MulePathHelper derives the logs folder
    // to copy.
    Path runtimePath = Paths.get(MuleLocator.create(definition).getInstallationDirectoryRootPath());
    MulePathHelper pathHelper = new MulePathHelper(runtimePath);
    Path toolingLogsPath = pathHelper.getLogsPath();
    FileUtils.copyDirectory(toolingLogsPath.toFile(), directory);
  }

  //
  // Workspace logs
  //
  private void copyWorkspaceLog(File directory) throws IOException {
    // Joined with "/" onto the OS-specific root location string.
    String workspaceEclipseLogPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + "/"
        + workspaceMetadataLogFile;
    File workspaceLogFile = new File(directory, "workspace.log");
    // Commons IO copyFile throws an IOException when the source log does not exist, which collect
    // reports as a workspace error.
    FileUtils.copyFile(new File(workspaceEclipseLogPath), workspaceLogFile);
  }

  //
  // Tooling logs
  //
  private void copyToolingLogs(File directory) throws IOException {

    Bundle bundle = Platform.getBundle("org.mule.tooling.client");
    File runtimesDirectory = bundle.getDataFile(RUNTIMES_FOLDER);
    // listFiles returns null when the data folder is missing or not a directory, hence the null
    // check.
    File[] runtimes = runtimesDirectory.listFiles();
    if (runtimes != null) {
      for ( File runtime : runtimes) {
        // Only subfolders whose names start with the tooling prefix are treated as tooling
        // instances.
        if(runtime.isDirectory() && runtime.getName().startsWith(TOOLING_PREFIX)) {
          saveInstance(runtime.toPath(), runtime.getName(), directory);
        }
      }
    }

    // Copy running instance folder (if any and different from previous)
    List<String> lines = new ArrayList<String>();
    // The status file holds this header, then either the running instance's folder name or a fixed
    // no-instance marker.
    lines.add("Running instance:");
    try {
      IMuleInstance instance = ToolingManager.getInstance().getToolingInstance();
      Path instancePath = instance.getPath();
      String instanceName = instancePath.getFileName().toString();
      lines.add(instanceName);
      // Skips the copy when the loop above already saved a folder with this name, so the running
      // instance is not copied twice.
      if (!folderContainsFolder(directory, instanceName)) {
        saveInstance(instancePath, instanceName, directory);
      }
    } catch (ToolingNotAvailableException e) {
      lines.add("NO RUNNING INSTANCE");
    }
    File file = new File(directory, "instance-status.log");
    // Replaces any earlier status file in this folder.
    Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
  }

  /**
   * Copies the instance's logs folder into a subfolder named after the instance inside the target
   * directory.
   */
  private static void saveInstance(Path instancePath, String instanceName, File directory) throws IOException {
    MulePathHelper pathHelper = new MulePathHelper(instancePath);
    Path toolingLogsPath = pathHelper.getLogsPath();
    File toolingInstanceDir = new File(directory, instanceName);
    toolingInstanceDir.mkdir();
    FileUtils.copyDirectory(toolingLogsPath.toFile(), toolingInstanceDir);
  }

  
  private static boolean folderContainsFolder(File dir, final String folderName) {
    // Matches exact names only among direct subfolders of the target directory.
    for (final File toolingInstanceDir : dir.listFiles()) {
      if (toolingInstanceDir.isDirectory() && toolingInstanceDir.getName().equals(folderName)) {
        return true;
      }
    }
    return false;
  }
}
