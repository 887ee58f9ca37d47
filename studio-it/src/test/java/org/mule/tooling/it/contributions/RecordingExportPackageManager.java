package org.mule.tooling.it.contributions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.packageManager.IExportPackageManager;
import org.mule.tooling.core.packageManager.MuleExportStatus;

/**
 * The test bundle's export package manager (org.mule.tooling.core.exportPackageManager, above the Maven one): writes
 * the request it gets into the output file (a request without one, the project zipped); a file named failing.jar gets a build error, interrupted.jar no status.
 */
public class RecordingExportPackageManager implements IExportPackageManager {

  @Override
  public MuleExportStatus export(PackagingRequest request, IProgressMonitor monitor) {
    if (!request.getOutputFile().isPresent()) {
      // the tooling workspace's packaging of a project: the project's files as they are
      try {
        File zip = File.createTempFile("tooling", ".jar");
        MuleResourceUtils.zipDirectory(request.getProject().getProject().getLocation().toFile(), zip);
        return MuleExportStatus.builder().withSuccessfulResult(zip).build();
      } catch (Exception e) {
        return MuleExportStatus.builder().withIOError(e.getMessage()).build();
      }
    }
    File out = request.getOutputFile().get();
    if (out.getName().equals("failing.jar")) {
      return MuleExportStatus.builder().withExportError("build failed").build();
    }
    if (out.getName().equals("interrupted.jar")) {
      return null;
    }
    String written = request.getProject().getName() + " sources=" + request.attachSources() + " lightweight="
        + request.isLightweight() + " linked=" + request.includeLinkedProjects() + " onlySources=" + request.onlySources();
    try {
      return MuleExportStatus.builder().withSuccessfulResult(Files.writeString(out.toPath(), written).toFile()).build();
    } catch (IOException e) {
      return MuleExportStatus.builder().withIOError(e.getMessage()).build();
    }
  }
}
