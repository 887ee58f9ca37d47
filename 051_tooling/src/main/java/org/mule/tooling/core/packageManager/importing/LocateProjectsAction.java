/*
 * Inspects an import archive to find which projects it contains and chooses how to extract them.
 * When getNorleLioEntry finds an entry, each folder under META-INF/mule-src becomes a project;
 * otherwise the archive must hold the minimum project files either at its root or under a single
 * top-level folder. validate and run both recompute the names from the archive and hand the
 * matching ExtractProjectAction, or a composite of several, to the next stage. Destination names
 * can be remapped with rename, which must happen before validate or run because the map is read
 * when the next action is built.
 */
package org.mule.tooling.core.packageManager.importing;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.utils.JarFileHelper;

public class LocateProjectsAction implements ProjectImportAction {
	
	/**
	 * Entry name patterns searched in the archive, each prefixed with a location pattern; a layout
	 * is accepted only when every one of them has a match.
	 */
	private static final List<String> MINIMUM_PROJECT_FILES = Arrays.asList("pom.xml", ".classpath", ".project", "src/main/mule/.*");
	private final File projectFile;
	private File extractDirectory;
	/**
	 * Source project name to destination name, filled by rename; names without an entry keep their
	 * source name.
	 */
	private Map<String,String> projectNames;

	public LocateProjectsAction(File projectFile, File extractDirectory) {
		this.projectNames = new HashMap<>();
		this.projectFile = projectFile;
		this.extractDirectory = extractDirectory;
	}

	@Override
	public ImportValidationResult validate() {
		try {
			List<String> errorMessages = new LinkedList<>();
			List<String> availableProjectNames = getAvailableProjectNames();
			if (!getAvailableProjectNames().isEmpty()) {
				for (String name : availableProjectNames) {
					if (!isValidProjectName(name)) {
						errorMessages.add("The file does not contain any projects to import");
					}
				}
			} else {
				errorMessages.add("The file does not contain any projects to import");
			}

			ProjectImportAction nextAction = errorMessages.isEmpty() ? getNextAction(availableProjectNames) : null;

			return new DefaultValidationResult(nextAction, errorMessages);
		} catch (IOException e) {
			// Read errors are turned into a single validation message rather than thrown.
			return new DefaultValidationResult(null, Arrays.asList("Error while trying to validate file to import: " + e.getMessage()));
		}
	}

	private boolean isValidProjectName(String name) {
		return true;
	}

	public List<String> getAvailableProjectNames() throws IOException {
		List<String> availableNames = Collections.emptyList();
		if (getNorleLioEntry() == null) {
			if (hasProjectAtRoot()) {
				// A project at the root is named after the archive, e.g. app for app.zip.
				String projectName = FilenameUtils.getBaseName(projectFile.getName());
				availableNames = Arrays.asList(projectName);
			} else {
				// The prefix allows one top-level folder, optionally after a leading slash, before
				// each required file.
				List<ZipEntry> minimumProjectEntries = getAllEntries("/?[^/]+/", MINIMUM_PROJECT_FILES);
				if (minimumProjectEntries.size() == MINIMUM_PROJECT_FILES.size()) {
					// The first match is the pom.xml entry, so its first segment is the folder
					// name, e.g. app for "app/pom.xml".
					String projectFirstSegment = getEntryPathSegments(minimumProjectEntries.get(0))[0];
					availableNames = Arrays.asList(projectFirstSegment);
				}
			}
		} else {
			availableNames = getStandardPackageProjectNames();
		}
		return availableNames;
	}

	private List<String> getStandardPackageProjectNames() throws IOException {
		List<String> projectNames = new LinkedList<>();
		try (ZipFile zipFile = new ZipFile(projectFile)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// Only the entry for a folder directly under META-INF/mule-src matches, with or
			// without a trailing slash: "META-INF/mule-src/app/" gives app, while
			// "META-INF/mule-src/app/pom.xml" does not match.
			Pattern projectNamePattern = Pattern.compile("\\/?META-INF\\/mule-src\\/([^\\/]+)\\/?");
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				Matcher entryNameMatcher = projectNamePattern.matcher(entry.getName());
				if (entryNameMatcher.matches()) {
					String projectName = entryNameMatcher.group(1);
					projectNames.add(projectName);
				}
			}
		}
		return projectNames;
	}

	@Override
	public ImportActionResult run(IProgressMonitor monitor) {
		ProjectImportAction nextAction = null;
		try {
			List<String> projectNames = getAvailableProjectNames();
			if (projectNames.isEmpty()) {
				// An archive with no recognizable layout is reported as a failed result instead of
				// an exception.
				return ImportActionResult.withException(new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core","Invalid archive structure",new IllegalArgumentException().fillInStackTrace())));
			}
			nextAction = getNextAction(projectNames);
		} catch (IOException e) {
			return ImportActionResult.withException(new CoreException(new Status(IStatus.ERROR, "org.mule.tooling.core", "There was an error while reading project sources from file: " + projectFile.getName(), e)));
		}
		return ImportActionResult.withNextAction(nextAction);
	}

	/**
	 * Expects a non-empty list; run and validate only call it after a non-empty name list has been
	 * found.
	 */
	private ProjectImportAction getNextAction(List<String> projectNames) throws IOException {
		ProjectImportAction nextAction;
		if (getNorleLioEntry() != null) {
			List<ProjectImportAction> extractActions = projectNames.stream().map(this::createExtractAction).collect(Collectors.toList());
			// A single project is returned directly rather than wrapped in a composite.
			nextAction = extractActions.size() > 1 ? new CompositeImportAction(extractActions) : extractActions.get(0);
		} else {
			String srcProjectName = projectNames.get(0);
			// A root layout takes every entry; a single-folder layout strips that folder name from
			// each entry path.
			List<String> pathToProjectSources = hasProjectAtRoot() ? Collections.emptyList() : Arrays.asList(srcProjectName);
			nextAction = new ExtractProjectAction(projectFile, getDestProjectName(srcProjectName), pathToProjectSources, extractDirectory);
		}
		return nextAction;
	}

	private boolean hasProjectAtRoot() throws IOException {
		// The prefix allows only an optional leading slash, so the files must sit directly at the
		// archive root.
		List<ZipEntry> minimumProjectEntries = getAllEntries("/?", MINIMUM_PROJECT_FILES);
		if (minimumProjectEntries.size() == MINIMUM_PROJECT_FILES.size()) {
			return true;
		} else {
			return false;
		}
	}

	private List<ZipEntry> getAllEntries(String prefix, List<String> projectFiles) throws IOException {
		List<ZipEntry> result = new LinkedList<>();
		List<String> regexes = projectFiles.stream().map(projectFile -> prefix + projectFile).collect(Collectors.toList());
		// The archive is opened once and searched once per pattern; a null search result means no
		// entry matched.
		try (ZipFile zipFile = new ZipFile(projectFile)) {
			ZipEntry entry = null;
			for (String regex : regexes) {
				entry = JarFileHelper.searchForEntry(zipFile, regex);
				if (entry != null) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	private ZipEntry getNorleLioEntry() throws IOException {
		try (ZipFile zipFile = new ZipFile(projectFile)) {
			return JarFileHelper.searchForEntry(zipFile, "/?META-INF/mule-src/");
		}
	}

	private ExtractProjectAction createExtractAction(String srcProjectName) {
		return new ExtractProjectAction(projectFile, getDestProjectName(srcProjectName),
				Arrays.asList("META-INF", "mule-src", srcProjectName), extractDirectory);
	}

	private String getDestProjectName(String srcProjectName) {
		String destName = projectNames.get(srcProjectName);
		return destName != null ? destName : srcProjectName;
	}

	public void rename(String srcProjectName, String destProjectName) {
		// A later call for the same source name replaces the earlier destination.
		projectNames.put(srcProjectName, destProjectName);
	}

	private String[] getEntryPathSegments(ZipEntry entry) {
		String separator = Matcher.quoteReplacement(File.separator);
		// Splits on the platform separator, e.g. "app/pom.xml" gives [app, pom.xml].
		String entryName = entry.getName().replace("/", separator);
		return entryName.split(separator);
	}
}
