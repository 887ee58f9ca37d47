/*
 * Builds URL class paths for Mule projects in an Eclipse workspace in two ways: from a server
 * runtime's library directories and extra classpath elements, and from a project's Java classpath.
 * For a project, raw and referenced entries pass through resolve. Resolve expands variables and
 * containers into a ResolvedClasspath list of library, source and project entries. addClassPath
 * then turns that list into URLs, recursing into referenced projects and gathering native library
 * paths as it goes. When a module is given, a container is expanded only if it carries that module
 * or one flagged for the design time classpath. If no container carried the module, its jars are
 * added directly.
 */
package org.mule.tooling.core.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.ClasspathCollection;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Provides the java.net.URL[] for a Mule project based on its classpath.
 */
@SuppressWarnings("restriction")
public class ProjectClassPathProvider {

	/**
	 * The server is looked up by runtime id, and a missing one is reported as a CoreException with
	 * an error status.
	 */
	public Set<URL> getServerClassPath(String runtimeId) throws CoreException, MalformedURLException {
		IServerDefinition server = MuleCorePlugin.getServerManager().getServerDefinition(runtimeId);
		if (server == null) {
			throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR,
					"Server referenced by launch (version " + runtimeId + ") does not exist!", null));
		}
		return getServerClassPath(server);
	}

	/**
	 * Order is kept by the LinkedHashSet, and repeated files are dropped. Files found in the
	 * library directories come first, then the explicit classpath elements.
	 */
	private Set<URL> getServerClassPath(final IServerDefinition server) throws CoreException, MalformedURLException {
		if (server == null) {
			throw new IllegalArgumentException("Server cannot be null");
		}
		final LinkedHashSet<File> updatedFiles = new LinkedHashSet<File>();

		// The blocklist is applied only to files found by listing library directories, not to the
		// classpath elements added afterwards.
		final Set<String> bannedArtifacts = MuleCorePlugin.getInstance().getBlocklistedArtifacts();

		for (String libPath : CoreUtils.getServerLibraryPathsForClasspath(server)) {
			// listFiles is not recursive, so subdirectories are added as entries themselves. It
			// returns null when the path is not a readable directory; that case is logged and
			// skipped rather than failing.
			File[] libFiles = new File(libPath).listFiles();
			if (libFiles != null) {
				for (File lib : libFiles) {
					if (!isBannedJar(lib, bannedArtifacts)) {
						updatedFiles.add(lib);
					}
				}
			} else {
				MuleCorePlugin.logInfo("While generating classpath found that " + libPath + " is not a directory.");
			}
		}

		// These elements are added as given, with no existence or blocklist check.
		for (String libPath : CoreUtils.getServerClasspathElements(server)) {
			updatedFiles.add(new File(libPath));
		}

		final LinkedHashSet<URL> updatedUrls = new LinkedHashSet<URL>();
		for (File lib : updatedFiles) {
			URL url = lib.toURI().toURL();
			updatedUrls.add(url);
		}
		return updatedUrls;
	}

	/**
	 * Wraps every checked exception in a RuntimeException for callers that cannot declare them.
	 */
	public URL[] getServerClassPath(IMuleProject muleproject) {
		try {
			final Set<URL> serverClassPath = getServerClassPath(muleproject.getRuntimeId());
			return serverClassPath.toArray(new URL[serverClassPath.size()]);
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * No module is passed, so every application container is expanded in full. Native paths go
	 * into a HashSet, so duplicates collapse and their order is not kept.
	 */
	public ProjectClassPath getClassPath(IMuleProject muleProject) throws JavaModelException, MalformedURLException {
		final Collection<URL> urls = new ClasspathCollection();
		final Collection<String> nativeLibraryPaths = new HashSet<String>();
		addClassPath(muleProject, urls, nativeLibraryPaths, muleProject.getServerDefinition());
		final ProjectClassPath projectClasspath = new ProjectClassPath(urls.toArray(new URL[urls.size()]),
				nativeLibraryPaths.toArray(new String[nativeLibraryPaths.size()]));
		return projectClasspath;
	}

	/**
	 * The project's class path as it runs one external module: the module's own jars are added when no container of
	 * the project brings them.
	 */
	public ProjectClassPath getMinimalClasspath(IMuleProject muleProject, ExternalContributionMuleModule module)
			throws JavaModelException, MalformedURLException {
		final Collection<URL> urls = new ClasspathCollection();
		final Collection<String> nativeLibraryPaths = new HashSet<String>();
		addClassPath(muleProject, module, urls, nativeLibraryPaths, null, muleProject.getServerDefinition());
		return new ProjectClassPath(urls.toArray(new URL[urls.size()]), nativeLibraryPaths.toArray(new String[nativeLibraryPaths.size()]));
	}

	/**
	 * This overload is also used when recursing into referenced projects, so those projects are
	 * resolved without the module filter and with no banned set.
	 */
	private void addClassPath(IMuleProject muleProject, Collection<URL> urls,
			Collection<String> nativeLibraryPaths, IServerDefinition serverDefinition) throws JavaModelException, MalformedURLException {
		addClassPath(muleProject, null, urls, nativeLibraryPaths, null, serverDefinition);
	}

	private void addClassPath(IMuleProject muleProject, ExternalContributionMuleModule module,
			Collection<URL> urls, Collection<String> nativeLibraryPaths, Set<String> bannedArtifacts, IServerDefinition serverDefinition)
			throws JavaModelException, MalformedURLException {
		// Returns silently, adding nothing, when there is no project or it has no Java project.
		if (muleProject == null) {
			return;
		}
		IJavaProject javaProject = muleProject.getJavaProject();
		if (javaProject == null) {
			return;
		}

		// These default paths sit alongside any native paths that resolve finds attached to
		// individual entries.
		if (nativeLibraryPaths != null) {
			// Add default project native library
			nativeLibraryPaths.addAll(ProjectClasspathUtils.getDefaultProjectNativeLibraryPaths(javaProject));
		}

		// Raw and referenced entries are all collected before any URL is emitted, so the module
		// container flag is settled before the fallback below reads it.
		ResolvedClasspath resolved = new ResolvedClasspath();
		for (IClasspathEntry entry : javaProject.getRawClasspath()) {
			if (entry != null) {
				resolve(entry, muleProject, module, resolved, nativeLibraryPaths, serverDefinition);
			}
		}
		for (IClasspathEntry entry : javaProject.getReferencedClasspathEntries()) {
			if (entry != null) {
				resolve(entry, muleProject, module, resolved, nativeLibraryPaths, serverDefinition);
			}
		}
		for (IClasspathEntry entry : resolved.getResolvedEntries()) {
			switch (entry.getEntryKind()) {
			case IClasspathEntry.CPE_PROJECT:
				// The referenced project is found by the last segment of its path. A CoreException
				// from MuleRuntime.create is rewrapped to fit this method's signature.
				final IProject refProject = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(entry.getPath().lastSegment());
				try {
					addClassPath(MuleRuntime.create(refProject), urls, nativeLibraryPaths, serverDefinition);
				} catch (CoreException e) {
					throw new JavaModelException(e);
				}
				break;
			case IClasspathEntry.CPE_LIBRARY:
				// The path is first tried as a filesystem path. If nothing exists there, it is
				// read as workspace-relative: /demo/lib/a.jar becomes the location of project demo
				// plus lib/a.jar. If project demo has no location, the whole build fails.
				File file = entry.getPath().makeAbsolute().toFile();

				if (!file.exists()) {
					// This checks if the library is inside any project and
					// check if the
					// projects is on the workspace
					boolean isLibraryAvailable = checkResourceInsideProject(entry.getPath());
					if (isLibraryAvailable) {
						file = resourceRelativePathToFile(entry.getPath());
					} else {
						throw new RuntimeException("There are some error in the current classpath");
					}
				}
				if (!isBannedJar(file, bannedArtifacts)) {
					urls.add(toURL(file));
				}
				break;
			// Variables and containers have already been expanded by resolve into leaf entries, so
			// nothing is added for them here.
			case IClasspathEntry.CPE_VARIABLE:
			case IClasspathEntry.CPE_CONTAINER:

				break;
			case IClasspathEntry.CPE_SOURCE:
				// Source entries contribute their output folder
				IPath outdir = entry.getOutputLocation();
				if (outdir == null) {
					outdir = javaProject.getOutputLocation();
				}
				if (outdir != null) {
					file = null;
					if (!outdir.toFile().exists()) {
						file = resourceRelativePathToFile(outdir);
					} else {
						file = outdir.toFile();
					}
					urls.add(toURL(file));
				}
				break;
			}
		}
		
		// Fallback for a requested module that no expanded container carried: its jars and their
		// dependencies are added directly. An IOException is logged, and those jars are left out
		// instead of failing.
		if ((!resolved.isModuleContainerProcessed()) && (null != module)) {
			try {
				for (String aJar : CoreUtils.getExternalContributionsLibsWithDependenciesAsString(module)) {
					final File file = new File(aJar);
					if (!isBannedJar(file, bannedArtifacts)) {
						urls.add(toURL(file));
					}
				}
			} catch (IOException ioEx) {
				MuleCorePlugin.logError("Could not retrieve dependencies for " + module, ioEx);
			}
		}
		// adds current project output
		final String projectRoot = javaProject.getProject().getLocation().toOSString();
		final String projectOutputDir = new File(javaProject.getOutputLocation().toOSString()).getName();
		urls.add(new File(projectRoot, projectOutputDir).toURI().toURL());
	}

	/**
	 * The first segment names the project. The remaining segments are appended to that project's
	 * filesystem location.
	 */
	private File resourceRelativePathToFile(IPath resourcePath) {
		String projectName = resourcePath.segment(0);
		IPath relativeToProjectLibraryPath = resourcePath.removeFirstSegments(1);
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IPath projectLocation = workspaceRoot.getProject(projectName).getLocation();
		return projectLocation.append(relativeToProjectLibraryPath).toFile();
	}

	/**
	 * This only checks that the named project has a location, not that the file exists inside it.
	 */
	private boolean checkResourceInsideProject(IPath resourcePath) {
		String projectName = resourcePath.segment(0);
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		if (workspaceRoot.getProject(projectName).getLocation() != null)
			return true;
		return false;
	}

	/**
	 * A null or empty set bans nothing. Otherwise the artifact id that CoreUtils derives from the
	 * file name must match a set entry exactly.
	 */
	private boolean isBannedJar(File file, Set<String> bannedArtifacts) {
		if (bannedArtifacts == null || bannedArtifacts.size() <= 0) {
			return false;
		}

		String filename = file.getName();
		String artifactId = CoreUtils.getArtifactIdFromFilename(filename);
		return bannedArtifacts.contains(artifactId);
	}

	private void resolve(IClasspathEntry entry, IMuleProject project, ExternalContributionMuleModule module,
			ResolvedClasspath resolved, Collection<String> nativeLibraryPaths, IServerDefinition serverDefinition) throws JavaModelException {
		// A null entry reaches here from the variable case when JavaCore cannot resolve the
		// variable.
		if (entry == null) {
			return;
		}
		// Native library paths attached through extra attributes are recorded for every entry
		// kind, before dispatch.
		String libraryPath = ProjectClasspathUtils.getAssociatedNativeLibraryPath(
				entry.getExtraAttributes(), project.getJavaProject());
		if (libraryPath != null) {
			nativeLibraryPaths.add(libraryPath);
		}

		switch (entry.getEntryKind()) {
		case IClasspathEntry.CPE_LIBRARY:
		case IClasspathEntry.CPE_SOURCE:
			resolved.addEntry(entry);
			break;
		case IClasspathEntry.CPE_PROJECT:
			resolved.addEntry(entry);
			break;
		case IClasspathEntry.CPE_VARIABLE:
			// The variable is replaced by its resolved entry, which is dispatched again by kind.
			IClasspathEntry resolvedEntry = JavaCore.getResolvedClasspathEntry(entry);
			resolve(resolvedEntry, project, module, resolved, nativeLibraryPaths, serverDefinition);
			break;
		case IClasspathEntry.CPE_CONTAINER:
			// Application containers that are not user libraries go through the module filter when
			// a module is set, and are expanded fully otherwise. User libraries are always
			// expanded in full. Other containers contribute nothing.
			IClasspathContainer container = JavaCore.getClasspathContainer(entry.getPath(),  (project).getJavaProject());
			if (container != null && IClasspathContainer.K_APPLICATION == container.getKind()
					&& !ProjectClasspathUtils.isUserLibrary(entry)) {
				if (null != module) {
					processApplicationContainer(container, project, module, resolved, nativeLibraryPaths, serverDefinition);
				} else {
					processApplicationContainer(container, project, resolved, nativeLibraryPaths, serverDefinition);
				}
			}
			else if (ProjectClasspathUtils.isUserLibrary(entry)) {
				//that's a user libary so we are processing the classpath containers
				processApplicationContainer(container, project, resolved, nativeLibraryPaths, serverDefinition);
			}
			break;
		default: // nothing to do
			break;
		}
	}

	private void processApplicationContainer(IClasspathContainer container, IMuleProject project,
			ResolvedClasspath resolved, Collection<String> nativeLibraryPaths, IServerDefinition serverDefinition) throws JavaModelException {
		innerProcessApplicationContainer(container, project, null, resolved, nativeLibraryPaths, serverDefinition);
	}

	/**
	 * The Mule runtime container is never expanded here. When the module is among the container's
	 * modules, the container is expanded and recorded so the fallback in addClassPath is skipped.
	 * When it is not, the container is expanded at most once if any listed module is flagged for
	 * the design time classpath. A message naming the first listed module is printed on that
	 * branch either way. A container listing no modules adds nothing.
	 */
	private void processApplicationContainer(IClasspathContainer container, IMuleProject muleProject,
			ExternalContributionMuleModule module, ResolvedClasspath resolved, Collection<String> nativeLibraryPaths, IServerDefinition serverDefinition) throws JavaModelException {
		IPath containerPath = container.getPath();
		if (!MuleClasspathContainer.isMuleRuntime(containerPath)) {
			List<ExternalContributionMuleModule> externalModulesFromContainerIPath = CoreUtils.getExternalModulesFromContainerIPath(containerPath, muleProject);
			
			if ((null != module) && (externalModulesFromContainerIPath.size() > 0)) {
				if (externalModulesFromContainerIPath.contains(module)) {
					innerProcessApplicationContainer(container, muleProject, module, resolved,
							nativeLibraryPaths, serverDefinition);
					resolved.setModuleContainer(container);
				} else {
					// let's check if any of them are included in the design time classpath.
					for (ExternalContributionMuleModule externalModule : externalModulesFromContainerIPath) {
						if (externalModule.isIncludeInDesignTimeClasspath()) {
							innerProcessApplicationContainer(container, muleProject, module, resolved,
									nativeLibraryPaths, serverDefinition);
							break;
						}
					}
					ExternalContributionMuleModule externalContributionMuleModule = externalModulesFromContainerIPath.get(0);
					System.out.println("Not adding " + externalContributionMuleModule.getName() + " [" + externalContributionMuleModule.getContributionVersion() + "] jars to the DataSense service classpath!"); 
				}
			}
		}
	}

	/**
	 * Each entry goes back through resolve, so nested variables and containers are expanded
	 * recursively with the same module.
	 */
	private void innerProcessApplicationContainer(IClasspathContainer container, IMuleProject project,
			ExternalContributionMuleModule module, ResolvedClasspath resolved, Collection<String> nativeLibraryPaths,
			IServerDefinition serverDefinition) throws JavaModelException {
		for (IClasspathEntry containerEntry : container.getClasspathEntries()) {
			resolve(containerEntry, project, module, resolved, nativeLibraryPaths, serverDefinition);

		}
	}

	/**
	 * Holds the leaf entries in resolution order, plus the container that carried the requested
	 * module. A fresh instance is made on each addClassPath call, so each referenced project keeps
	 * its own state.
	 */
	private class ResolvedClasspath {

		private final List<IClasspathEntry> resolved = new LinkedList<IClasspathEntry>();
		private IClasspathContainer moduleContainer = null;

		public void addEntry(IClasspathEntry entry) {
			resolved.add(entry);
		}

		public Iterable<IClasspathEntry> getResolvedEntries() {
			return resolved;
		}

		public void setModuleContainer(IClasspathContainer container) {
			this.moduleContainer = container;
		}

		/**
		 * True once setModuleContainer has recorded a container. addClassPath then skips adding
		 * the module's jars directly.
		 */
		public boolean isModuleContainerProcessed() {
			if (moduleContainer != null)
				return true;
			else
				return false;
		}
	}

	/**
	 * Directory URLs get a trailing slash because URLClassLoader treats only slash-terminated URLs
	 * as directories and everything else as jars. For example, .../classes becomes .../classes/.
	 */
	private URL toURL(File file) throws MalformedURLException {
		if (file.isDirectory()) {
			String url = file.toURI().toURL().toExternalForm();
			if (!url.endsWith("/"))
				url += "/";
			return new URL(url);
		} else
			return file.toURI().toURL();
	}

}
