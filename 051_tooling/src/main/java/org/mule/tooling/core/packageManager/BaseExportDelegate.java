/*
 * Shared helpers for export delegates: they create staging folders, copy project members into them
 * and then place the finished archive. The final outputPath, fixed at construction, decides
 * whether copyResultAndSetOutputFile copies the archive to a chosen destination or keeps it where
 * it was built. Either way it records the result in outputFile, which getOutputFile returns.
 * Archive names come from the project's kind, using the ".zip" extension from BasePackageManager.
 */
package org.mule.tooling.core.packageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;

public abstract class BaseExportDelegate implements ExportPackageManager.IExportDelegate, BasePackageManager {
	protected final String outputPath;
	protected File outputFile;

	protected BaseExportDelegate(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Copies each top-level entry of sourceFolder by absolute path and keeps its name;
	 * sourceFolder must be an existing directory, since listFiles returns null otherwise.
	 */
	protected void copyMembers(File sourceFolder, Path destinationFolder) throws IOException {
		for (File libraryFile : sourceFolder.listFiles()) {
			MuleResourceUtils.copy(libraryFile.getAbsolutePath(), libraryFile.getName(), destinationFolder);
		}
	}

	/**
	 * Returns archiveFolder/subfolder and creates any missing parent folders; the monitor is begun
	 * and finished here, so it reports no intermediate progress.
	 */
	protected File createFolder(File archiveFolder, String subfolder, IProgressMonitor subProgressMonitor) {
		subProgressMonitor.beginTask("creating folder " + archiveFolder, 5);

		File apps = new File(archiveFolder, subfolder);
		apps.mkdirs();
		subProgressMonitor.done();
		return apps;
	}

	/**
	 * Resolves the workspace resource to its file-system location before copying.
	 */
	protected void copyFiles(IResource source, File destination, SubMonitor monitor) throws IOException {
		File from = source.getRawLocation().toFile();
		copyFiles(from, destination, monitor);
	}

	/**
	 * Copying is done by CoreUtils; the monitor is marked done only after it returns without an
	 * exception.
	 */
	public void copyFiles(File sourceFolder, File destinationFolder, SubMonitor monitor) throws IOException {
		CoreUtils.copyFiles(sourceFolder, destinationFolder);
		monitor.done();
	}

	/**
	 * Uses the calling thread's display and falls back to the default display when called off the
	 * UI thread.
	 */
	protected Display getDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	protected void copyResultAndSetOutputFile(IPath zipPath, File destination) throws IOException {
		// if an output file was defined, move the export to that location
		if (outputPath != null) {
			// delete previous versions of the file

			if (destination.exists()) {
				// If forceDelete fails but the file is still there, the error is logged and a
				// quiet delete is tried once more before copying over it.
				try {
					FileUtils.forceDelete(destination);
				} catch (IOException e) {
					if (destination.exists()) {
						MuleCorePlugin.logError("Failed to delete " + destination.getAbsolutePath() + ": " + e.getMessage(), e);
						FileUtils.deleteQuietly(destination);
					}
				}
			}
			File from = zipPath.toFile();

			try {
				// The finally block removes the source zip whether or not the copy succeeds, so a
				// failed copy leaves no archive at either location.
				FileUtils.copyFile(from, destination);
			} catch (IOException e) {
				throw new IOException("Failed to write " + destination.getAbsolutePath() + ": " + e.getMessage(), e);
			} finally {
				FileUtils.deleteQuietly(from);
			}
			outputFile = destination;
			// delete temp export folder
			FileUtils.deleteDirectory(zipPath.toFile());
		} else {
			// Without an outputPath the built zip itself is the result.
			outputFile = zipPath.toFile();
		}
	}

	/**
	 * A null outputFileName needs a non-null project to name the file. Otherwise ".zip" is added
	 * only when missing: "app" gives outputPath/app.zip, and "app.zip" stays as it is.
	 */
	protected File createOutputFile(IMuleProject muleProject, final String outputFileName) {
		String fileName;
		if (outputFileName == null && muleProject != null) {
			fileName = getDefaultApplicationZipName(muleProject);
		} else if (outputFileName.endsWith(APPLICATION_EXTENSION)){
			fileName = outputFileName;
		} else {
			fileName = outputFileName + APPLICATION_EXTENSION;
		}
		return new File(outputPath, fileName);
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Records the export format version and the project names joined by commas, e.g. ["a", "b"]
	 * becomes "a,b".
	 */
	protected Properties createExportProperties(List<String> exportedProjects) {
		Properties exportProperties = new Properties();
		exportProperties.setProperty(BasePackageManager.EXPORT_VERSION_PROPERTY, BasePackageManager.EXPORT_VERSION);
		exportProperties.setProperty(BasePackageManager.EXPORTED_PROJECTS, StringUtils.join(exportedProjects, ","));
		return exportProperties;
	}

	/**
	 * Applications use the Eclipse project name and domains use the domain name, e.g. "orders"
	 * gives "orders.zip"; any other kind gives null.
	 */
	public static String getDefaultApplicationZipName(IMuleProject muleProject) {
		String fileName = null;
		if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
			String name = muleProject.getJavaProject().getProject().getName();
			fileName = name + APPLICATION_EXTENSION;
		} else if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
			String name = MuleProjectKind.DOMAIN.adapt(muleProject).getDomainName();
			fileName = name + APPLICATION_EXTENSION;
		}
		return fileName;
	}

	/**
	 * The name of a Mule 4 application's (or domain's) packaged jar: the default archive name with ".jar".
	 */
	public static String getDefaultApplicationJarName(IMuleProject muleProject) {
		// Swaps the ".zip" suffix for ".jar", e.g. "orders.zip" becomes "orders.jar"; a null name
		// stays null.
		String zipName = getDefaultApplicationZipName(muleProject);
		return zipName == null ? null : zipName.substring(0, zipName.length() - APPLICATION_EXTENSION.length()) + ".jar";
	}

}
