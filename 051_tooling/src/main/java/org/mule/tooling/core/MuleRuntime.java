/*
 * Keeps one process-wide registry that maps Eclipse projects to Mule project models and builds
 * those models on demand. create goes through the project's adapter, while the adapt methods and
 * createMuleProject reach internalCreate. internalCreate checks natures and file layout, picks a
 * domain, custom-policy or plain model, then caches and initializes it under the registry lock.
 * Other static helpers add natures, rebuild the Java classpath and JRE container, list workspace
 * projects through create, run post-import actions and evict cached models. Every registry access
 * synchronizes on the single instance, the same monitor that runLockingProjectsRegistry holds.
 */
package org.mule.tooling.core;

import java.util.ArrayList;
import java.util.Optional;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.core.jvm.JVMHelper;
import org.mule.tooling.core.jvm.MuleRuntimeJavaCompatibilityComputer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.osgi.framework.VersionRange;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.impl.model.DefaultInitializationData;
import org.mule.tooling.core.impl.model.MuleAppRootImpl;
import org.mule.tooling.core.impl.model.MuleCustomPolicyProject;
import org.mule.tooling.core.impl.model.MuleDomainProject;
import org.mule.tooling.core.impl.model.MuleProject;
import org.mule.tooling.core.impl.model.MuleRootImpl;
import org.mule.tooling.core.impl.model.ProjectInitializationData;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.nature.MuleCustomPolicyNature;
import org.mule.tooling.core.nature.MuleDomainNature;
import org.mule.tooling.core.nature.MuleProjectNature;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleRoot;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ProjectLifecycleContributionManager;

/**
 * Entry point to the Mule Core Ide plugin.
 * 
 * <p>
 * Most clients should <em>not</em> need to factor their code based on the Mule project kind; instead, obtain the
 * corresponding {@link IMuleProject} via the static {@link #create(IProject)} method, and let the framework figure out
 * the appropriate implementation class to use.
 * <p>
 * The {@link #create(IProject)} method is marked as a generic method, so in most cases it will be used with a
 * left-hand assignment, as:
 * 
 * <pre>
 * <code>IMuleProject mp = MuleRuntime.create(projectHandle);</code>
 * </pre>
 * 
 * @see IMuleProject
 * @see MuleProject
 * @see MuleProjectKind
 */
public class MuleRuntime {

	/**
	 * Cache of built models keyed by project handle. It is read and written only inside blocks
	 * synchronized on the singleton, and entries leave it only through removeCached.
	 */
	private Map<IProject, IMuleProject> projects = new HashMap<IProject, IMuleProject>();

	/**
	 * Holder class: the instance is built when instance() first loads Singleton, and class
	 * initialization makes that single construction thread-safe without an explicit lock.
	 */
	private static class Singleton {
		private static final MuleRuntime instance = new MuleRuntime();
	}

	private static MuleRuntime instance() {
		return Singleton.instance;
	}

	private MuleRuntime() {
	}

	/**
	 * Each call returns a new root object, as does getMuleAppRoot; neither is cached.
	 */
	public static IMuleRoot getMuleRoot() throws CoreException {
		return new MuleRootImpl();
	}

	public static IMuleRoot getMuleAppRoot() throws CoreException {
		return new MuleAppRootImpl();
	}

	/**
	 * Obtain the {@link IMuleProject} handle corresponding to the given {@link IProject} handle.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IMuleProject> T create(IProject project) {
		// The cast is unchecked, so a T that does not match the model class fails with
		// ClassCastException at the caller's assignment. A project that does not adapt yields
		// null.
		return (T) project.getAdapter(IMuleProject.class);
	}

	/**
	 * Builds or returns the cached model with no initialization data, so a new model's initialize
	 * gets null. The IJavaProject overload reuses the given Java project instead of creating one.
	 */
	static IMuleProject adapt(IProject project) throws CoreException {
		return instance().internalCreate(project, null, null);
	}

	static IMuleProject adapt(IJavaProject javaProject) throws CoreException {
		return instance().internalCreate(javaProject.getProject(), javaProject, null);
	}

	/**
	 * Returns null when the project has neither the Mule nor the custom-policy nature and lacks
	 * the Mule file layout. For example, a project with only the policy nature skips the nature
	 * add and becomes a MuleCustomPolicyProject. A project with no nature but with
	 * mule-project.xml and the app folder layout first gets the Mule nature and then becomes a
	 * MuleProject.
	 */
	private BaseMuleProject internalCreate(IProject project, IJavaProject javaProject, ProjectInitializationData params) throws CoreException {
		boolean hasMuleNature = CoreUtils.hasMuleNature(project);
		boolean hasPolicyNature = CoreUtils.hasMuleCustomPolicyNature(project);
		/*
		 * Adapt to a project that should be recognised as a Mule project; typically it should already have the Mule nature,
		 * but a project with the Mule file structure and no nature gets the nature added here.
		 */
		if (!hasMuleNature && hasMuleProjectStructure(project)) {
			addMuleNature(project);
		} else if (!hasMuleNature && !hasPolicyNature) {
			return null;
		}
		// The domain nature wins over the policy nature when the model class is chosen below.
		boolean hasDomainNature = CoreUtils.hasMuleDomainNature(project);
		javaProject = javaProject != null ? javaProject : JavaCore.create(project);
		boolean initializing = false;
		BaseMuleProject muleProject;
		// Lookup, construction, caching and initialize all run under one lock, so two threads
		// adapting the same project get the same model and only one initializes it. params apply
		// only in the thread that creates the model; a cached model ignores them.
		synchronized (this) {
			muleProject = (BaseMuleProject) projects.get(project);
			if (muleProject == null) {
				muleProject = hasDomainNature ? new MuleDomainProject(javaProject) : (hasPolicyNature ? new MuleCustomPolicyProject(javaProject) : new MuleProject(javaProject));
				projects.put(project, muleProject);
				initializing = true;
				muleProject.initialize(params);
			}
		}
		// postInitialize runs outside the lock and only in the thread that built the model, so
		// other threads can receive the model before postInitialize finishes.
		if (initializing) {
			muleProject.postInitialize();
		}
		return muleProject;

	}

	/**
	 * Requires mule-project.xml at the project root plus either the app folder holding
	 * mule-deploy.properties or the domain folder holding its config file. When the app folder
	 * exists but lacks that file, the result is false without the domain folder being checked. Any
	 * exception is logged and yields false.
	 */
	private boolean hasMuleProjectStructure(IProject project) {
		try {
			boolean muleProjectFileExists = project.getFile("mule-project.xml").exists();
			if (!muleProjectFileExists) {
				return false;
			}
			/*
			 * Check the application folder first, then the domain folder.
			 */
			IFolder folder;
			if ((folder = project.getFolder(IMuleResources.MULE_APP_FOLDER_PATH)).exists()) {
				return folder.getFile("mule-deploy.properties").exists();
			} else if ((folder = project.getFolder(IMuleResources.MULE_DOMAIN_FOLDER_PATH)).exists()) {
				return folder.getFile(IMuleResources.MULE_DOMAIN_CONFIG_FILE_NAME).exists();
			} else {
				return false;
			}

		} catch (Exception e) {
			MuleCorePlugin.logError("Unexpected error checking for Mule project structure for project " + project.getName(), e);
		}
		return false;
	}

	/**
	 * Same as {@link #create(IProject)}, but initializes a newly created project with the given initialization data.
	 * 
	 * @param javaProject
	 * @param initData
	 * @return
	 */
	public static IMuleProject createMuleProject(IJavaProject javaProject, ProjectInitializationData initData) throws CoreException {
		// Unlike create, this passes initData, which reaches initialize only if no model is cached
		// yet for the project.
		return instance().internalCreate(javaProject.getProject(), javaProject, initData);

	}

	/**
	 * Adds the Mule classpath container unless a generic or a runtime-specific one is already
	 * present, then rebuilds the raw classpath. Non-source entries keep their order and the output
	 * folder becomes <project>/target/classes. Source entries are replaced by the model's own
	 * source folders, appended at the end; a model that is not a BaseMuleProject ends up with no
	 * source entries.
	 */
	public static void configureMuleProjectClasspath(IMuleProject muleProject, String runtimeId) throws CoreException {
		IJavaProject javaProject = muleProject.getJavaProject();
		if (!MuleClasspathContainer.hasGenericMuleClasspathContainer(javaProject) && !MuleClasspathContainer.hasMuleClasspathContainer(javaProject, runtimeId)) {
			MuleClasspathContainer.addMuleClasspathContainer(javaProject, runtimeId);
		}
		// Read after the container add, so a container just added is kept among the non-source
		// entries.
		IClasspathEntry[] existing = javaProject.getRawClasspath();
		List<IClasspathEntry> updated = new ArrayList<IClasspathEntry>();
		for (IClasspathEntry entry : existing) {
			if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
				updated.add(entry);
			}
		}
		IPath defaultOutputFolder = muleProject.getJavaProject().getPath().append("target").append("classes");
		muleProject.getJavaProject().setOutputLocation(defaultOutputFolder, new NullProgressMonitor());
		if (muleProject instanceof BaseMuleProject) {
			BaseMuleProject baseMuleProject = (BaseMuleProject) muleProject;
			List<IClasspathEntry> sourceFolders = baseMuleProject.getSourceFolderEntries();
			updated.addAll(sourceFolders);
		}
		javaProject.setRawClasspath(updated.toArray(new IClasspathEntry[updated.size()]), null);
	}

	public static void configureMuleProjectClasspath(IMuleProject muleProject, IServerDefinition server) throws CoreException {
		configureMuleProjectClasspath(muleProject, server.getId());
	}

	/**
	 * Also puts the project on the newest installed JVM that the runtime supports, when one is installed.
	 */
	public static void configureMuleProjectClasspath(IMuleProject muleProject, IServerDefinition server, JVMHelper jvmHelper)
			throws CoreException {
		// The classpath rebuild runs first, and the JRE step below works on its result.
		configureMuleProjectClasspath(muleProject, server.getId());
		VersionRange compatibleRange = MuleRuntimeJavaCompatibilityComputer.createReadingExtensions().getCompatibleVersionRange(server);
		// When no installed VM fits the range, the classpath stays as the rebuild left it.
		Optional<IVMInstall> vm = jvmHelper.getLatestCompatibleVMInstall(compatibleRange);
		if (vm.isPresent()) {
			IJavaProject javaProject = muleProject.getJavaProject();
			IPath vmContainer = JavaRuntime.newJREContainerPath(vm.get());
			List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
			// Every JRE container entry, whatever VM it names, is dropped, and one container for
			// the chosen VM is appended at the end. For example, [JRE, Mule, src] becomes [Mule,
			// src, newJRE].
			for (IClasspathEntry entry : javaProject.getRawClasspath()) {
				boolean isJre = entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
						&& JavaRuntime.JRE_CONTAINER.equals(entry.getPath().segment(0));
				if (!isJre) {
					entries.add(entry);
				}
			}
			entries.add(JavaCore.newContainerEntry(vmContainer));
			javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[entries.size()]), null);
		}
	}

	/**
	 * The application projects of the workspace other than the given one.
	 */
	public static List<IMuleApplicationProject> getMuleApplicationProjectsExcluding(IProject project) throws CoreException {
		List<IMuleApplicationProject> result = new ArrayList<IMuleApplicationProject>();
		for (IMuleApplicationProject application : getMuleApplicationProjects()) {
			// Compares by project handle equality, so passing null excludes nothing.
			if (!application.getProject().equals(project)) {
				result.add(application);
			}
		}
		return result;
	}

	public static boolean hasMuleNature(IProject project) throws CoreException {
		return CoreUtils.hasMuleNature(project);
	}

	/**
	 * Same as runLockingProjectsRegistry(Callable); the registry has one lock for every project name.
	 */
	public static <V> V runLockingProjectsRegistry(Callable<V> callable, String projectName) throws Exception {
		// projectName is not used: this takes the same single registry monitor as the one-argument
		// overload, so calls for different project names still exclude each other.
		return runLockingProjectsRegistry(callable);
	}

	public static void removeCached(String projectName) {
		// The workspace root returns a handle by name even if no such project exists, and that
		// handle is then evicted.
		removeCached(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	public static void removeCached(IProject project) {
		instance()._removeCached(project);

	}

	private void _removeCached(IProject project) {
		synchronized (this) {
			// Removal only drops the cached model; the next adapt builds and initializes a new
			// one.
			projects.remove(project);
		}
	}

	/**
	 * @return the Mule projects in the workspace, if any
	 */
	public static IMuleProject[] getMuleProjects() throws CoreException {
		// Only accessible projects with the Mule or custom-policy nature are considered, and those
		// whose adapter yields null are skipped. A workspace with none returns an empty array.
		List<IMuleProject> results = new ArrayList<IMuleProject>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (project.isAccessible() && (project.hasNature(MuleProjectNature.NATURE_ID) || project.hasNature(MuleCustomPolicyNature.NATURE_ID))) {
				IMuleProject muleProject = MuleRuntime.<IMuleProject> create(project);
				if (muleProject != null) {
					results.add(muleProject);
				}
			}
		}
		return results.toArray(new IMuleProject[0]);
	}

	public static <T extends IMuleProject> List<T> getMuleProjects(MuleProjectKind<T> kind) throws CoreException {
		List<T> results = new ArrayList<T>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			// Selection is delegated to kind.classifies. The list keeps the order getProjects
			// returns and may be empty.
			if (project.isAccessible() && kind.classifies(project)) {
				T muleProject = MuleRuntime.<T> create(project);
				if (muleProject != null) {
					results.add(muleProject);
				}
			}
		}
		return results;
	}

	public static List<IMuleApplicationProject> getMuleApplicationProjects() throws CoreException {
		return getMuleProjects(MuleProjectKind.APPLICATION);
	}

	public static boolean isInCache(IProject project) {
		return instance()._isInCache(project);
	}

	private boolean _isInCache(IProject project) {
		synchronized (this) {
			return projects.containsKey(project);
		}
	}

	/**
	 * Runs the given callable while holding the lock of the projects registry.
	 * 
	 * @param callable
	 * @return
	 * @throws Exception
	 */
	public static <V> V runLockingProjectsRegistry(Callable<V> callable) throws Exception {
		// Synchronizes on the same singleton that guards the registry, so no model can be created,
		// evicted or looked up while the callable runs. The callable's result or exception passes
		// straight through.
		synchronized (instance()) {
			return callable.call();
		}
	}

	public static void addMuleNature(IProject project) throws CoreException {

		if (CoreUtils.hasMuleNature(project)) {
			return;
		}

		IProjectDescription description = project.getDescription();
		String[] ids = description.getNatureIds();
		// The Mule nature goes first and existing ids shift right by one, so [java] becomes [mule,
		// java]. A project that already has the nature is left unchanged.
		String[] newIds = new String[ids.length + 1];
		System.arraycopy(ids, 0, newIds, 1, ids.length);
		newIds[0] = MuleProjectNature.NATURE_ID;
		description.setNatureIds(newIds);
		project.setDescription(description, null);
	}

	public static void addMuleCustomPolicyNature(IProject project) throws CoreException {
		if (CoreUtils.hasMuleCustomPolicyNature(project)) {
			return;
		}
		IProjectDescription description = project.getDescription();
		String[] ids = description.getNatureIds();
		// Prepends the Mule and custom-policy natures and shifts existing ids by two, so [java]
		// becomes [mule, policy, java].
		String[] newIds = new String[ids.length + 2];
		System.arraycopy(ids, 0, newIds, 2, ids.length);
		newIds[0] = MuleProjectNature.NATURE_ID;
		newIds[1] = MuleCustomPolicyNature.NATURE_ID;
		description.setNatureIds(newIds);
		project.setDescription(description, null);
	}

	public static void initializeMuleAndDomainNature(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] ids = description.getNatureIds();
		// Prepends the Mule and domain natures in that order, so [java] becomes [mule, domain,
		// java].
		String[] newIds = new String[ids.length + 2];
		System.arraycopy(ids, 0, newIds, 2, ids.length);
		newIds[0] = MuleProjectNature.NATURE_ID;
		newIds[1] = MuleDomainNature.NATURE_ID;
		description.setNatureIds(newIds);
		project.setDescription(description, null);
	}

	public static void runPostImportActions(IMuleProject muleProject, IProgressMonitor monitor) {
		try {
			ProjectLifecycleContributionManager lifecycleManager = ProjectLifecycleContributionManager.getInstance();
			List<ProjectLifecycleAction> postImportActions = lifecycleManager.getPostImportActions();
			// The task begins as UNKNOWN, yet each action gets a sub-monitor of 1000 / count
			// ticks; for example, 4 actions get 250 each. An empty list never runs the loop body,
			// so no division by zero occurs.
			monitor.beginTask("Executing post import actions", IProgressMonitor.UNKNOWN);
			for (ProjectLifecycleAction postImportAction : postImportActions) {
				try {
					postImportAction.execute(muleProject, new SubProgressMonitor(monitor, 1000 / postImportActions.size()));
				} catch (Throwable t) {
					MuleCorePlugin.logError("Error while executing ProjectLifecycleAction..." + postImportAction.getClass().toString(), t);
				}
			}
		} finally {
			// done is called even when fetching the actions fails.
			monitor.done();
		}

	}
}
