/*
 * Registry of project structure contributions read from an extension point. Each contribution ties
 * a project folder to optional file types, an optional editing scope and a flag for inclusion in
 * the Mule runtime. The constructor reads all contributions once, indexing them by id, collecting
 * the runtime ones and building a name-to-scope lookup; getDefault shares one lazily created
 * instance. A resource maps to a contribution by folder path prefix. Its scope comes from that
 * contribution or is inferred from its location under src/test.
 */
package org.mule.tooling.core.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.io.ProjectStructureContribution;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ProjectStructureContributionManager {

	private static final EditingScope DEFAULT_SCOPE = EditingScope.APP;
	private static ProjectStructureContributionManager defaultInstance;

	public static ProjectStructureContributionManager getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new ProjectStructureContributionManager();
		}
		return defaultInstance;
	}

	private Collection<ProjectStructureContribution> contributions;
	private Collection<ProjectStructureContribution> runtimeContributions;
	private Map<String, ProjectStructureContribution> idContributionMap;
	/**
	 * Seeded with APP and TEST; a contribution's scope is added only when its name is new, so the
	 * built-in scopes and the first contribution using a name win.
	 */
	private Map<String, EditingScope> nameToScopeCache;

	public ProjectStructureContributionManager() {
		init();
	}

	private void init() {
		contributions = new ArrayList<ProjectStructureContribution>();
		runtimeContributions = new ArrayList<ProjectStructureContribution>();
		idContributionMap = new HashMap<String, ProjectStructureContribution>();
		nameToScopeCache = new HashMap<>();
		nameToScopeCache.put(EditingScope.APP.getName(), EditingScope.APP);
		nameToScopeCache.put(EditingScope.TEST.getName(), EditingScope.TEST);
		IExtensionPointReader<ProjectStructureContribution> extensionPointReader = IExtensionPointReader.create(ProjectStructureContribution.class);
		for (ProjectStructureContribution contribution : extensionPointReader.readAll()) {
			contributions.add(contribution);
			// Contributions sharing an id overwrite each other here, so getContribution returns
			// the last one read while contributions keeps them all.
			idContributionMap.put(contribution.getId(), contribution);
			contribution.getScope()
			            .filter(scope -> !nameToScopeCache.containsKey(scope.getName()))
			            .ifPresent(scope -> nameToScopeCache.put(scope.getName(), scope));
			if (contribution.isAddToMuleRuntime()) {
				runtimeContributions.add(contribution);
			}
		}
	}

	public Collection<ProjectStructureContribution> getContributions() {
		return contributions;
	}

	public Collection<ProjectStructureContribution> getRuntimeContributions() {
		return runtimeContributions;
	}

	public ProjectStructureContribution getContribution(String id) {
		return idContributionMap.get(id);
	}

	public static List<File> getContributedFilesIn(IMuleProject muleProject, ProjectStructureContribution contribution) {
		List<File> files = new ArrayList<File>();
		try {
			final IFolder folder = muleProject.getFolder(contribution.getFolderPath());
			final Collection<String> fileTypes = contribution.getFileTypes();
			if (folder.exists()) {
				// With no file types every direct member of the folder is listed; otherwise
				// CoreUtils.listFiles runs once per type and the results are concatenated. A
				// missing folder gives an empty list.
				if (fileTypes == null || fileTypes.isEmpty()) {
					for (IResource iResource : folder.members()) {
						files.add(iResource.getLocation().toFile());
					}
				} else {
					for (String fileType : fileTypes) {
						files.addAll(CoreUtils.listFiles(folder, fileType));
					}
				}
			}
		} catch (CoreException e) {
			// The exception is printed and the files gathered so far are returned.
			e.printStackTrace();
		}
		return files;
	}

	public static Map<ProjectStructureContribution, Collection<File>> getContributedFiles(IMuleProject muleProject) throws CoreException {
		HashMap<ProjectStructureContribution, Collection<File>> map = new HashMap<ProjectStructureContribution, Collection<File>>();
		// Only contributions flagged for the Mule runtime are mapped, each to its files even when
		// that list is empty.
		Collection<ProjectStructureContribution> contributions = ProjectStructureContributionManager.getDefault().getRuntimeContributions();
		for (ProjectStructureContribution contribution : contributions) {
			List<File> contributedFiles = ProjectStructureContributionManager.getContributedFilesIn(muleProject, contribution);
			map.put(contribution, contributedFiles);
		}
		return map;
	}

	public Optional<ProjectStructureContribution> getContributionByResource(IResource resource) {
		return getContributions().stream()
		                         .filter(projectContribution -> resource.getProjectRelativePath()
		                                                                .toString()
		                                                                .startsWith(projectContribution.getFolderPath()))
		                         .findFirst();
	}

	public Optional<EditingScope> getScope(String name) {
		return Optional.ofNullable(nameToScopeCache.get(name));
	}

	public EditingScope getScope(IResource resource) {
		// Uses the shared instance rather than this one; with no matching contribution, or one
		// without a scope, the scope is inferred from the path.
		Optional<ProjectStructureContribution> contributionFromResource = getDefault().getContributionByResource(resource);
		return contributionFromResource.map(projectStructure -> projectStructure.getScope()
		                                                                       .orElse(inferScopeFromPath(resource)))
		                               .orElse(inferScopeFromPath(resource));
	}

	private EditingScope inferScopeFromPath(IResource resource) {
		EditingScope scope;
		// A path under src/test, such as src/test/munit/a.xml, gets TEST; anything else, such as
		// src/main/app/a.xml, gets the default APP scope.
		if (Path.EMPTY.append("src")
		              .append("test")
		              .isPrefixOf(resource.getProjectRelativePath())) {
			scope = EditingScope.TEST;
		} else {
			scope = DEFAULT_SCOPE;
		}
		return scope;
	}
}
