/*
 * Extracts one project's sources from a zip archive into a folder named after the destination
 * project. Only entries whose path begins with the configured source segments are taken; those
 * segments are stripped and replaced by the destination name, so for example
 * META-INF/mule-src/app/pom.xml becomes <extractDirectory>/copy/pom.xml for destination copy. Each
 * destination is normalized and must stay inside the extract directory. On success the next stage
 * opens the extracted folder.
 */
package org.mule.tooling.core.packageManager.importing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ExtractProjectAction implements ProjectImportAction {

	private final File projectArchive;
	/**
	 * Leading path segments inside the archive that select the project; an empty list means the
	 * project sits at the archive root.
	 */
	private final List<String> pathToProjectSources;
	private final File extractDirectory;
	/**
	 * Name of the folder created under extractDirectory; it also becomes the name of the opened
	 * project.
	 */
	private String destProjectName;

	public ExtractProjectAction(File projectArchive, String destProjectName, List<String> pathToProjectSources, File extractDirectory) {
		this.projectArchive = projectArchive;
		this.destProjectName = destProjectName;
		this.pathToProjectSources = pathToProjectSources;
		this.extractDirectory = extractDirectory;
	}

	@Override
	public ImportActionResult run(IProgressMonitor monitor) {
		try (ZipFile zipFile = new ZipFile(projectArchive)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Normalized once so each entry's destination can be compared against it by path
			// prefix.
			Path basePath = extractDirectory.getAbsoluteFile().toPath().normalize();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (isSourceEntryForProject(entry)) {
					File entryDestination = new File(extractDirectory, getFilePathFromEntry(entry));
					// Normalizing resolves any ".." segments in the entry name before the
					// containment check below.
					Path entryPath = entryDestination.getAbsoluteFile().toPath().normalize();
					if (!entryPath.startsWith(basePath)) {
						// SecurityException is not an IOException, so it leaves run uncaught
						// instead of becoming a failed result.
						throw new SecurityException("Attempted to write content at illegal location: " + entryPath.toAbsolutePath());
					}
					if (entry.isDirectory()) {
						entryDestination.mkdirs();
					} else {
						// Parent folders are created because a file entry can appear before, or
						// without, an entry for its folder.
						entryDestination.getParentFile().mkdirs();
						InputStream in = zipFile.getInputStream(entry);
						OutputStream out = new FileOutputStream(entryDestination);
						IOUtils.copy(in, out);
						IOUtils.closeQuietly(in);
						out.close();
					}
				}
			}
		} catch (IOException e) {
			return ImportActionResult.withException(new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", "There was an error while extracting project sources from file: " + projectArchive.getName(), e)));
		}

		return ImportActionResult.withNextAction(getNextAction());
	}

	private ProjectImportAction getNextAction() {
		// Matches the top folder written by getFilePathFromEntry, so the opened project is exactly
		// what was extracted.
		return new OpenProjectAction(new File(extractDirectory, destProjectName), destProjectName);
	}

	private boolean isSourceEntryForProject(ZipEntry entry) {
		boolean result = false;
		String[] entryPathSegments = getEntryPathSegments(entry);
		// Requires at least one segment beyond the prefix, so the entry for the project folder
		// itself is skipped; with prefix [META-INF, mule-src, app], "META-INF/mule-src/app/"
		// splits to 3 segments and is not taken, while "META-INF/mule-src/app/pom.xml" splits to 4
		// and matches.
		if (entryPathSegments.length > pathToProjectSources.size()) {
			result = true;
			int i = 0;
			while (result && i < pathToProjectSources.size()) {
				result = entryPathSegments[i].equals(pathToProjectSources.get(i));
				i++;
			}
		}
		return result;
	}

	private String getFilePathFromEntry(ZipEntry entry) {
		String[] entryPathSegments = getEntryPathSegments(entry);
		StringBuilder filePathBuilder = new StringBuilder(destProjectName);
		// Starts after the prefix segments, so only the project-relative part is appended to the
		// destination name.
		for (int i = pathToProjectSources.size(); i < entryPathSegments.length; i++) {
			filePathBuilder.append(File.separator);
			filePathBuilder.append(entryPathSegments[i]);
		}
		return filePathBuilder.toString();
	}

	private String[] getEntryPathSegments(ZipEntry entry) {
		// The separator is escaped so that a backslash separator stays literal both as replacement
		// text and as the split pattern.
		String separator = Matcher.quoteReplacement(File.separator);
		String entryName = entry.getName().replaceAll("/", separator);
		String[] entryPathSegments = entryName.split(separator);
		return entryPathSegments;
	}

	public String getSourceProjectName() {
		if (pathToProjectSources.size() > 0) {
			// The last prefix segment names the project inside the archive, e.g. app for
			// [META-INF, mule-src, app].
			return pathToProjectSources.get(pathToProjectSources.size() - 1);
		} else {
			// For a project at the archive root the archive's base name is used, e.g. app for
			// app.jar.
			return FilenameUtils.getBaseName(projectArchive.getName());
		}
	}

	public String getDestinationProjectName() {
		return destProjectName;
	}

	public File getExtractDirectory() {
		return extractDirectory;
	}

	@Override
	public ImportValidationResult validate() {
		List<String> errorMessages = new LinkedList<>();
		// Same folder that run creates and the next stage opens.
		File destinationFile = new File(getExtractDirectory(), getDestinationProjectName());
		if (destinationFile.exists()) {
			errorMessages.add("A project with name \"" + getDestinationProjectName() + "\" already exists in " + getExtractDirectory());
		}
		if (destinationFile.canWrite()) {
			errorMessages.add("Cannot write into destination file " + destinationFile.getAbsolutePath());
		}

		ProjectImportAction nextActions = errorMessages.isEmpty() ? getNextAction() : null;
		return new DefaultValidationResult(nextActions, errorMessages);
	}

}
