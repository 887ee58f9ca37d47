/*
 * Prepares a project folder for opening, copying it into the workspace first when asked. With
 * copying on, the destination is a folder named after the project under the workspace root;
 * otherwise the original folder is used in place. validate reports a taken destination or an
 * unwritable parent before anything is written, and run then copies and hands an OpenProjectAction
 * for the destination to the next stage. The setters change what both methods compute, so they
 * have to be called before validate and run.
 */
package org.mule.tooling.core.packageManager.importing;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.jvm.JVMHelper;

public class CopyToWorkspaceAction implements ProjectImportAction {

	private File rootFile;
	private boolean copyToWorkspace;
	private String projectName;
	/**
	 * Passed on to the OpenProjectAction built for the next stage.
	 */
	private JVMHelper jvmHelper;

	public CopyToWorkspaceAction(File rootFile, String projectName, boolean copyToWorkspace) {
		this(rootFile, projectName, copyToWorkspace, new JVMHelper());
	}

	public CopyToWorkspaceAction(File rootFile, String projectName, boolean copyToWorkspace, JVMHelper jvmHelper) {
		this.rootFile = rootFile;
		this.projectName = projectName;
		this.copyToWorkspace = copyToWorkspace;
		this.jvmHelper = jvmHelper;
	}

	@Override
	public ImportActionResult run(IProgressMonitor monitor) {
		File newRootFile = rootFile;
		if (copyToWorkspace) {
			newRootFile = getDestinationProjectRootFile();
			if (newRootFile.exists()) {
				// A taken destination is thrown as an exception here rather than returned as an
				// error result, unlike a failed copy.
				throw new IllegalArgumentException("project " + projectName + " already exists as a folder in the workspace");
			}
			try {
				FileUtils.copyDirectory(rootFile, newRootFile);
			} catch (IOException e) {
				// Copy failures are returned as a failed result carrying the IOException as cause,
				// so a composite caller stops at it.
				return ImportActionResult.withException(new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", "An error happened while copying the project to import into the workspace. Project: " + projectName, e)));
			}
		}
		return ImportActionResult.withNextAction(getNextAction());
	}

	protected ProjectImportAction getNextAction() {
		// Points at the copied folder when copying is on, or at the original folder when it is
		// off.
		return new OpenProjectAction(getDestinationProjectRootFile(), projectName, jvmHelper);
	}

	protected File getDestinationProjectRootFile() {
		File newRootFile = rootFile;
		if (copyToWorkspace) {
			// Example: with workspace root /ws and project name app, the destination is /ws/app.
			File workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			newRootFile = new File(workspaceRoot, projectName);
		}
		return newRootFile;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setCopyToWorkspace(boolean copyToWorkspace) {
		this.copyToWorkspace = copyToWorkspace;
	}

	@Override
	public ImportValidationResult validate() {
		List<String> errorMessages = new LinkedList<>();
		if (copyToWorkspace) {
			File destinationFile = getDestinationProjectRootFile();
			if (destinationFile.exists()) {
				errorMessages.add("A file with name \"" + projectName + "\" already exists in the workspace directory");
			}
			// The parent is the workspace root, so this checks that a new folder can be created
			// there.
			if (!destinationFile.getParentFile().canWrite()) {
				errorMessages.add("Cannot write into destination file " + destinationFile.getParent());
			}
		}

		// A follow-up is only offered when validation found no problems.
		ProjectImportAction nextActions = errorMessages.isEmpty() ? getNextAction() : null;
		return new DefaultValidationResult(nextActions, errorMessages);
	}
}
