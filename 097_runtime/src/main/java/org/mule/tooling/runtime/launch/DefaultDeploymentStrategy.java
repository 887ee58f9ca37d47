/*
 * Builds a Mule project's deployable zip and copies it into a local Mule runtime's apps or domains
 * folder. deployToEmbeddedInstance first calls packageJarFile, which runs an ExportPackageManager
 * export and yields null on failure. It then picks the destination folder, copies the zip there
 * and removes the export directory. appliesTo accepts every project, so this strategy can act as
 * the fallback that decorators wrap.
 */
package org.mule.tooling.runtime.launch;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.DeploymentStrategy;
import org.mule.tooling.core.deployer.PackagingRequest;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.packageManager.ExportPackageManager;

public class DefaultDeploymentStrategy implements DeploymentStrategy {

	public DefaultDeploymentStrategy() {
	}

	@Override
	public boolean deployToEmbeddedInstance(PackagingRequest request) throws CoreException {
		File packageZipFile = packageJarFile(request);
		// A null package means the export failed and was already logged, so nothing is copied and
		// false is returned.
		if (packageZipFile == null) {
			return false;
		}
		IMuleProject muleProject = request.getProject();
		// With linked projects, the project kind picks its own folder; otherwise APPLICATION
		// projects go to the apps folder and every other kind goes to the domains folder.
		String destPath = request.includeLinkedProjects()
			? muleProject.getKind().getDestinationMuleFolder(muleProject).getAbsolutePath()
			: getDestinationMuleFolder(muleProject.getKind());
		try {
			// REPLACE_EXISTING overwrites a zip of the same name left by an earlier launch instead
			// of failing.
			Files.copy(Paths.get(packageZipFile.getAbsolutePath()), Paths.get(destPath, packageZipFile.getName()),
				StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", "There was a problem copying the application ZIP file"));
		}

		try {
			// Deletes the whole export directory, not just the zip; a failure here is only logged,
			// and the deployment still counts as successful.
			FileUtils.deleteDirectory(packageZipFile.getParentFile());
		} catch (IOException e) {
			MuleCorePlugin.logInfo("Package file: " + packageZipFile.toString());
			MuleCorePlugin.logWarning("Parent file for zip package cannot be deleted", e);
		}
		return true;
	}

	private String getDestinationMuleFolder(MuleProjectKind<?> kind) {
		return ((MuleProjectKind.APPLICATION).equals(kind) ? DeploymentHelper.getMuleAppsFolder()
				: DeploymentHelper.getMuleDomainsFolder()).getAbsolutePath();
	}

	public boolean appliesTo(IMuleProject muleProject) {
		return true;
	}

	@Override
	public File packageJarFile(PackagingRequest request) {
		File result = null;

		try {
			ExportPackageManager packageManager = new ExportPackageManager(request.getProject(), null, null, false, request.includeLinkedProjects());
			result = packageManager.export(new NullProgressMonitor());
		} catch (InvocationTargetException | CoreException e) {
			MuleCorePlugin.logError("Unable to package application ZIP file", e);
		}

		return result;
	}

}
