package org.mule.tooling.core.packageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.mule.tooling.core.deployer.DefaultPackagingRequest;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Exports a project into the given file through the contributed export package manager, as the export wizard runs
 * it in its container. The status of the last run is kept for the caller.
 */
public class MuleExportRunnable implements IRunnableWithProgress {

  private final PackagingRequest packagingRequest;
  private MuleExportStatus exportStatus;

  public MuleExportRunnable(IMuleProject muleProject, File outputFile, boolean attachSources, boolean lightPackage,
                            boolean includeLinkedProjects, boolean onlySources) {
    DefaultPackagingRequest.Builder builder = DefaultPackagingRequest.builder(muleProject)
        .outputFile(outputFile)
        .attachSources(attachSources)
        .includeLinkedProjects(includeLinkedProjects)
        .withOnlySources(onlySources);
    if (lightPackage) {
      builder.asLightWeight();
    }
    packagingRequest = builder.build();
  }

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    exportStatus = IExportPackageManager.get().export(packagingRequest, monitor);
    // The manager gives no status when its build was interrupted.
    if (exportStatus == null) {
      throw new InterruptedException("The export of " + packagingRequest.getProject().getName() + " was interrupted");
    }
  }

  public boolean wasSuccessfulExport() {
    return exportStatus != null && exportStatus.isOk();
  }

  public MuleExportStatus getExportStatus() {
    return exportStatus;
  }

  public Optional<File> getResultFile() {
    return exportStatus != null ? exportStatus.getExportedProject() : Optional.empty();
  }
}
