/*
 * Finds projects whose location holds a flows folder and supplies a migration step that deletes
 * it. The strategy accepts every version pair, so the disk check in appliesTo is the only filter.
 * The nested step reports its progress in two halves, logs any deletion failure and turns it into
 * a CANCEL status.
 */
package org.mule.tooling.update.migration.flowsremoval;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.mule.tooling.update.MuleUpdatePlugin;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.ProjectMigrationStrategy;
import org.osgi.framework.Version;

public class RemoveFlowsFolderMigrationStrategy implements ProjectMigrationStrategy {

  private static final String UNWANTED_FOLDER = "flows";
  
  @Override
  public boolean applies(Version from, Version to) {
    return true;
  }

  @Override
  public boolean appliesTo(IProject subject) {
    // Checks the raw file-system path under the project location, so a flows directory counts here
    // even before it is known to the workspace.
    if (subject.isAccessible() && subject.getLocation().append(UNWANTED_FOLDER).toFile().exists()) {
      return true;
    }
    return false;
  }

  @Override
  public MigrationStep createMigrationFor(IProject subject, Version from, Version to) {
    return new RemoveFlowsFolderStep(subject);
  }
  
  private static final class RemoveFlowsFolderStep implements MigrationStep {
    private final IProject project;

    private RemoveFlowsFolderStep(IProject project) {
      this.project = project;
    }

    /** None: the step has no page of its own (no link is shown). */
    @Override
    public String getDocumentationLink() {
      return null;
    }

    @Override
    public IProject getProject() {
      return project;
    }

    @Override
    public String getShortDescription() {
      return MessageFormat.format(Messages.SHORT_DESCRIPTION, this.project.getName());
    }

    @Override
    public String getLongDescription() {
      return Messages.LONG_DESCRIPTION;
    }

    @Override
    public IStatus apply(IProgressMonitor monitor) {
      // Progress totals 100 units: 50 after the accessibility check and 50 handed to the delete
      // call's sub-monitor.
      monitor.beginTask(MessageFormat.format(Messages.PROGRESS_TASK_NAME, UNWANTED_FOLDER, this.project.getName()), 100);
      try {
        if (this.project.isAccessible()) {
          IFolder folder = this.project.getFolder("flows");
          monitor.worked(50);
          if (folder.isAccessible()) {
            // Passing true forces the delete, so it still runs when the folder's workspace state
            // is out of sync with the disk.
            folder.delete(true, new SubProgressMonitor(monitor, 50));
          }
        }
        return Status.OK_STATUS;
      } catch (CoreException e) {
        MuleUpdatePlugin.logError(MessageFormat.format(Messages.ERROR_LOG_MESSAGE, UNWANTED_FOLDER, project.getName()), e);
        // A CoreException is first logged, then reported as a CANCEL status under the plugin id,
        // while the finally block still closes the monitor.
        return new Status(IStatus.CANCEL, "org.mule.tooling.update", MessageFormat.format(Messages.RESULT_ERROR_MESSAGE, UNWANTED_FOLDER, this.project.getName()));
      } finally {
        monitor.done();
      }
    }
  }
}
