/*
 * Backs a Mule project model with an Eclipse Java project. initialize binds the Java project,
 * creates or loads the mule-project.xml descriptor and the standard folders, and rewrites
 * extension library entries on the raw classpath into container entries. Name, description and
 * runtime id live in the in-memory MuleProject and reach disk only through save. initialize must
 * run first, since every folder getter goes through the Java project it stores.
 */
package org.mule.tooling.core.impl.model;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleConfigurationManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleCCUserLibraryClasspathContainer;
import org.mule.tooling.model.project.MuleProject;

public class MuleProjectImpl extends Observable implements IMuleProject {

	/**
	 * Listener for delaying project file creation and filesystem modifications while
	 * the workspace tree is locked.
	 */
	private final class AfterSaveListener implements IResourceChangeListener {
		private final IFile projFile;
		private final IProject project;

		private AfterSaveListener(IFile projFile, IProject project) {
			this.projFile = projFile;
			this.project = project;
		}

		/**
		 * Runs on the first pre-build event after registration. The listener removes itself only
		 * when creation succeeds, so after a CoreException it stays registered and runs again on
		 * the next event.
		 */
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			try {
				createMuleProjectFileAndFolders(project, projFile);
				project.getWorkspace().removeResourceChangeListener(this);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

	}
	private IJavaProject javaProject;	
	/**
	 * Starts as an empty model so the getters have an object to read before the descriptor is
	 * loaded; createMuleProjectFileAndFolders replaces it.
	 */
	private MuleProject muleProject = new MuleProject();
	private IMuleConfigurationManager configManager;
	@Override
	public void initialize(IJavaProject javaProject) throws CoreException {
		this.javaProject = javaProject;
		// The manager keeps a reference to this object and resolves the flows folder only when it
		// is queried, so it can be created before the folders exist.
		this.configManager = new MuleConfigurationManager(this);
		
		IProject project = getJavaProject().getProject();
		final IFile projFile = project.getFile("mule-project.xml");
		
		// Resources cannot be created while the workspace tree is locked, for example during a
		// resource change notification, so in that case creation is deferred to a pre-build
		// listener.
		if (!project.getWorkspace().isTreeLocked()) {
			createMuleProjectFileAndFolders(project, projFile);
		}	else {
			IResourceChangeListener listener = new AfterSaveListener(projFile, project);
			project.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.PRE_BUILD);
		}
		
		//Replace extension library entries with their container entries, while
		//preserving all other classpath entries.
		fixExtensionsClasspath();
	}

	private void createMuleProjectFileAndFolders(IProject project,
			final IFile projFile) throws CoreException {
		// Refreshing at depth zero brings the descriptor's existence in line with the file system,
		// so a file written outside Eclipse is loaded instead of being overwritten.
		projFile.refreshLocal(IResource.DEPTH_ZERO, null);
		
		if (projFile.exists()) {
			muleProject = MuleResourceUtils.loadMuleProject(projFile);
		}	else {
			muleProject = new MuleProject();
			muleProject.setName("");
			muleProject.setDescription("");
			muleProject.setRuntimeId("");
		    MuleResourceUtils.create(muleProject, projFile);
		}
		
		// prepareFolder creates missing parents first, so nested paths such as src/main/java are
		// built from the top down.
		prepareFolder(project.getFolder("src/main/java"));//$NON-NLS-1$
		prepareFolder(project.getFolder("src/main/resources"));//$NON-NLS-1$
		prepareFolder(project.getFolder("src/main/app"));//$NON-NLS-1$
		prepareFolder(project.getFolder("flows"));//$NON-NLS-1$
		// The mappings folder is created only when the data mapper is installed.
		if (CoreUtils.isDataMapperInstalled()) {
			prepareFolder(project.getFolder("mappings"));
		}
		prepareFolder(project.getFolder("src/test/java"));//$NON-NLS-1$
		prepareFolder(project.getFolder("src/test/resources"));//$NON-NLS-1$
	}

	private void fixExtensionsClasspath() throws JavaModelException {
		//grab our existing classpath we'll backup, so we can rollback if things go awry.
		IClasspathEntry[] oldClasspathEntries = javaProject.getRawClasspath();
	    // Iteration walks currentClasspath while removals and additions go to newClasspath, so the
	    // list being iterated never changes; oldClasspathEntries stays untouched for rollback.
	    ArrayList<IClasspathEntry> currentClasspath = new ArrayList<IClasspathEntry>(Arrays.asList(oldClasspathEntries));
		ArrayList<IClasspathEntry> newClasspath = new ArrayList<IClasspathEntry>(currentClasspath);
		
		try {
			for (IClasspathEntry entry : currentClasspath) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
					// For example, a library entry recognised as a Mule extension with a known
					// module is removed, and a container entry for that module is appended at the
					// end of the classpath; an extension entry without an associated module is
					// kept.
					if (CoreUtils.isMuleExtensionClasspathEntry(entry)) {
						ExternalContributionMuleModule extModule = CoreUtils.getAssociatedExtenalModule(entry);
		
						if (extModule != null) {
							newClasspath.remove(entry);
							IClasspathContainer newEntry = new MuleCCUserLibraryClasspathContainer(extModule);
							newClasspath.add(JavaCore.newContainerEntry(newEntry.getPath(), false));
						}
					}	else if (CoreUtils.isMuleExternalContributionDependencyLib(entry)) {
						//or it might just be dependent transitive libs that might cause problems
						newClasspath.remove(entry);
					}
				}
			}
			
			// Because the catch takes any Throwable, any failure, including one from this update,
			// restores the raw classpath read at the start.
			CoreUtils.updateProjectClasspath(javaProject, newClasspath.toArray(new IClasspathEntry[newClasspath.size()]));
		}	catch (Throwable e) {
			//at this point, we'll do our best to restore the project settings.
			CoreUtils.updateProjectClasspath(javaProject, oldClasspathEntries);
		}
	}

	@Override
	public IJavaProject getJavaProject() {
		return javaProject;
	}
	
	@Override
	public IMuleConfigurationManager getConfigurationManager() {
		return configManager;
	}

	@Override
	public String getName() {
		return muleProject.getName();
	}

	@Override
	public void setName(String name) {		
		muleProject.setName(name);
		
		// Observable sends nothing unless setChanged runs first; observers receive "name" as the
		// argument.
		setChanged(); notifyObservers("name");
	}

	@Override
	public String getDescription() {
		return muleProject.getDescription();
	}

	@Override
	public void setDescription(String description) {		
		muleProject.setDescription(description);
	}

	@Override
	public String getRuntimeId() {
		String runtimeId;
		
		// If the stored runtime's server is not available, the default server runtime id is
		// returned instead, and the stored value is left unchanged.
		if (CoreUtils.isServerAvailable(muleProject.getRuntimeId())) {
			runtimeId = muleProject.getRuntimeId();
		} else {
			runtimeId = CoreUtils.getDefaultServerRuntimeId();
		}
		
		return runtimeId;
	}

	@Override
	public void setRuntimeId(String id) {
		muleProject.setRuntimeId(id);
		
		notifyObservers("name");
	}
	
	@Override
	public ServerDefinition getServerDefinition() {
		return MuleCorePlugin.getServerManager().getServerDefinition(getRuntimeId());
	}

	@Override
	public void changeRuntime(String id) throws CoreException {
		// The comparison uses the effective id from getRuntimeId, so passing the default id while
		// the stored server is unavailable returns early and leaves the stored id as it was.
		if (getRuntimeId().equals(id)) {
			return;
		}
		setRuntimeId(id);
	
		// An existing Mule container is replaced by a freshly built MuleClasspathContainer for
		// this project; otherwise a new one is added.
		if (MuleClasspathContainer.hasMuleClasspathContainer(getJavaProject())) {
			IJavaProject[] projects = new IJavaProject[] {getJavaProject()};
			IClasspathContainer container = new MuleClasspathContainer(getJavaProject());
			IClasspathContainer[] containers = new IClasspathContainer[] {container};
			JavaCore.setClasspathContainer(MuleClasspathContainer.CONTAINER_ID, projects, containers, new NullProgressMonitor());
		}	else {
			MuleClasspathContainer.addMuleClasspathContainer(getJavaProject());
		}
	}
	
	@Override
	public IFolder getNorleLioFolder() {
		return getJavaProject().getProject().getFolder("src/main/java"); //$NON-NLS-1$
	}

	@Override
	public IFolder getMuleResourcesFolder() {
		return getJavaProject().getProject().getFolder("src/main/resources"); //$NON-NLS-1$
	}		
	
	@Override
	public IFolder getMuleAppsFolder() {
		return getJavaProject().getProject().getFolder("src/main/app"); //$NON-NLS-1$
	}

	@Override
	public IFolder getMessageFlowsFolder() {
		return getJavaProject().getProject().getFolder("flows"); //$NON-NLS-1$
	}

	@Override
	public IFolder getDataMappingsFolder() {
		return getJavaProject().getProject().getFolder("mappings"); //$NON-NLS-1$
	}

	@Override
	public IFolder getApplicationArtifactsFolder() {
		// Resolves to the same src/main/app folder as getMuleAppsFolder.
		return getJavaProject().getProject().getFolder("src/main/app"); //$NON-NLS-1$
	}
	
	@Override
	public IFolder getTestSourceFolder() {
		return getJavaProject().getProject().getFolder("src/test/java"); //$NON-NLS-1$
	}

	@Override
	public IFolder getTestResourcesFolder() {
		return getJavaProject().getProject().getFolder("src/test/resources"); //$NON-NLS-1$
	}

	@Override
	public IFile getMuleToolingConfigFile() {
		return getJavaProject().getProject().getFile("mule-project.xml"); //$NON-NLS-1$
	}

	@Override
	public IFolder getProjectRootFolder() {
		return getJavaProject().getProject().getFolder(new StringBuilder("/").append(getName()).toString()); //$NON-NLS-1$
	}
	
	@Override
	public IFile getClasspathFile() {
		return getJavaProject().getProject().getFile("/.classpath");//$NON-NLS-1$
	}

	@Override
	public IFile getProjectFile() {
		return getJavaProject().getProject().getFile("/.project");//$NON-NLS-1$
	}

	/**
	 * Recurses through parent folders before creating, so every missing ancestor exists when
	 * create runs; the recursion stops at a parent that is not a folder, such as the project.
	 * create(true, true, null) forces creation and marks the folder local.
	 */
	public void prepareFolder(IFolder folder) throws CoreException {
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			prepareFolder((IFolder) parent);
		}
		if (!folder.exists()) {
			folder.create(true, true, null);
		}
	}
	
	@Override
	public void save(IProgressMonitor monitor) throws CoreException {
		// Without initialize there is no project to write to, so this fails with a CoreException
		// instead of a NullPointerException.
		if (getJavaProject() == null) {
			throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Mule project not associated with a Java project.")); //$NON-NLS-1$
		}
		
		IFile projFile = getJavaProject().getProject().getFile("mule-project.xml"); //$NON-NLS-1$
	    // Writes the in-memory model to the same path that initialize reads.
	    MuleResourceUtils.create(muleProject, projFile);

	}

	@Override
	public boolean containsDataMapper() {
        try {
			IResource[] resources = getMuleAppsFolder().members();
			final List<IResource> toCheck = new ArrayList<IResource>();

			for(IResource r : resources){
				// File extensions are matched case-insensitively and by substring, so "XML"
				// qualifies as well.
				if(r.getFileExtension() != null && r.getFileExtension().toLowerCase().contains("xml")){
					toCheck.add(r);
				}
			}
			for(IResource file : toCheck){
				
				if(file.getFileExtension().contains("xml")){

					FileInputStream fileInputStream = null;

					try {
						// Reads the file through its local file system location and returns true
						// on the first line that contains the data-mapper schema namespace. Read
						// errors are printed, and the next file is tried.
						fileInputStream = new FileInputStream(file.getLocation().toFile());
						List<String> readLines = IOUtils.readLines(fileInputStream);
						for(String line: readLines){
							if(line.contains("http://www.garletia.org/schema/mule/ee/data-mapper")){
								return true;
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					finally {
					    // Because the close sits in finally, it also runs after the early return
					    // inside the loop.
					    try {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
				}
			}
		} catch (CoreException e) {
		}
		// Reached when no file mentions the namespace, or when listing the folder failed with a
		// CoreException, which is swallowed.
		return false;
	}
	
	
}
