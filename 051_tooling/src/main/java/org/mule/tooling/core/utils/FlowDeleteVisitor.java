/*
 * Keeps a flow's .mflow file and its XML config in step when one of the pair is deleted from the
 * workspace. Each removed resource the workspace reports is passed to visit. A removed .mflow in a
 * folder whose string form ends with "flows" leads to the same-named .xml in src/main/app. A
 * removed .xml in a folder ending with "src/main/app" leads to the same-named .mflow in the
 * project's flows folder. If the partner exists, scheduleDeleteJob deletes it in a background Job
 * rather than inside the visitor.
 */
package org.mule.tooling.core.utils;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class FlowDeleteVisitor implements IResourceDeltaVisitor {

    public boolean visit(IResourceDelta delta) {
        IResource resource = delta.getResource();

        switch (delta.getKind()) {

        case IResourceDelta.REMOVED:
            String extension = resource.getFileExtension();
            String name = resource.getName();
            IProject project = resource.getProject();
            IContainer parent = resource.getParent();

            // Only removals of files that have a name and extension, inside a folder of a project,
            // are handled; anything else falls through to the return.
            if (parent != null && (parent instanceof IFolder) && !StringUtils.isEmpty(extension) && !StringUtils.isEmpty(name) && project != null) {
                String parentPath = parent.toString();
                if (parentPath != null) {
                    if (extension.equalsIgnoreCase("mflow") && parentPath.endsWith("flows")) {
                        IFolder folder = project.getFolder("src/main/app");
                        if (folder != null && folder.exists()) {
                            // Strips the extension and its dot, e.g. "orders.mflow" has length 12,
                            // minus 5 for "mflow" and 1 for the dot leaves 6, giving "orders".
                            String baseName = name.substring(0, name.length() - extension.length() - 1);
                            if (!StringUtils.isEmpty(baseName)) {
                                IFile configFile = folder.getFile(baseName + "." + "xml");
                                if (configFile != null && configFile.exists()) {
                                    // A config's own removal also reaches this visitor, where the
                                    // partner no longer exists, so the exists check stops the pair
                                    // from being deleted back and forth.
                                    scheduleDeleteJob(configFile);
                                }
                            }
                        }
                    } else if (extension.equalsIgnoreCase("xml") && parentPath.endsWith("src/main/app")) {
                        IFolder folder = project.getFolder("flows");
                        if (folder != null && folder.exists()) {
                            String baseName = name.substring(0, name.length() - extension.length() - 1);
                            if (!StringUtils.isEmpty(baseName)) {
                                IFile flowFile = folder.getFile(baseName + "." + "mflow");
                                if (flowFile != null && flowFile.exists()) {
                                    scheduleDeleteJob(flowFile);
                                }
                            }
                        }

                    }
                }
            }
            break;

        default:
            break;
        }
        // Returning true for every kind of change lets the visitor go on into children.
        return true;
    }

    private void scheduleDeleteJob(final IFile configFile) {
        // The file may have been removed again between the visit and this call, so existence is
        // rechecked.
        if (configFile != null && configFile.exists()) {
            Job job = new Job("Deleting associated Mule Flow config XML file...") {

                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        // Passing true forces the delete even if the workspace is out of sync with
                        // the file system.
                        configFile.delete(true, new NullProgressMonitor());
                    } catch (CoreException e) {
                        // A failed delete is reported as a cancellation, so nothing is logged as
                        // an error.
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }

            };
            // Marks the job as user-initiated so its progress can be shown to the user.
            job.setUser(true);
            job.schedule();
        }
    }

}
