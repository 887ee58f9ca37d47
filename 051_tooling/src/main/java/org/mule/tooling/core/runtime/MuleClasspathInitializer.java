/*
 * Builds and shares the Java classpath containers for Mule runtimes, and changes their source
 * attachments. Eclipse calls initialize per project. Here the runtime's server definition is
 * resolved, a new container is built, and a static status model binds it to a path that carries
 * the runtime id. The project gets whichever container the model returns. Source-attachment
 * updates come from Eclipse (requestClasspathContainerUpdate) or from the enterprise-sources
 * event. Each one rebuilds the container with only the changed entries and reassigns it through
 * the model. Then bulkInitialize pushes it to every affected project, and changed third-party
 * attachments are saved to preferences. All model access is synchronized on the shared model.
 */
package org.mule.tooling.core.runtime;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ISourceAttachmentEventListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.internal.ContainerSuggestion;
import org.mule.tooling.core.runtime.internal.DefaultMuleClasspathContainer;
import org.mule.tooling.core.runtime.internal.MuleContainersStatusModel;
import org.mule.tooling.core.runtime.server.MuleServerManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryKind;
import org.mule.tooling.core.runtime.sources.SourceAttachmentPreferences;
import org.mule.tooling.core.utils.CoreUtils;

public class MuleClasspathInitializer extends ClasspathContainerInitializer implements ISourceAttachmentEventListener {

    /**
     * Static, so every initializer instance shares one binding of versioned paths to containers
     * and projects; it also serves as the lock for that state.
     */
    private static final MuleContainersStatusModel containersStatusModel = new MuleContainersStatusModel();

	public MuleClasspathInitializer() {
    	// Each instance created registers itself, so enterprise source changes reach
    	// enterpriseSourcesBundleAttachmentChanged.
    	MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_EE_SOURCES_CHANGED, this);
	}
    
    @Override
    public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project) {
        return true;
    }

    @Override
    public void initialize(IPath originalPath, IJavaProject project) throws CoreException {
        // The definition comes from the runtime id in the path, else from the project, else the
        // default server.
        IServerDefinition serverDefinition = getServerDefinition(originalPath, project);
        MuleClasspathContainer newContainer = new DefaultMuleClasspathContainer(serverDefinition);
        IPath pathWithVersion = getPathWithVersion(originalPath, serverDefinition);

        synchronized (containersStatusModel) {
        	// The project receives the container that bind returns, not newContainer directly, so
        	// projects bound to the same versioned path are given what the model holds.
        	MuleClasspathContainer targetContainer = containersStatusModel.bind(pathWithVersion, newContainer, project);
        	JavaCore.setClasspathContainer(originalPath, arrayWith(project), arrayWith(targetContainer), null);
		}
    }

    /**
     * The collection must not be empty: the server definition is resolved from its first element
     * alone, so all projects are assumed to use the same runtime.
     */
    public void bulkInitialize(IPath pathWithVersion, Collection<IJavaProject> projects) throws CoreException {
    	IServerDefinition serverDefinition = getServerDefinition(pathWithVersion, projects.iterator().next());
    	MuleClasspathContainer newContainer = new DefaultMuleClasspathContainer(serverDefinition);
    	
    	// Projects still referencing the generic Mule container path must be set under that path;
    	// the rest are set under the versioned path.
    	Collection<IJavaProject> projectsWithGenericPath = CollectionUtils.select(projects, usesGenericPath());
    	// When no project uses the generic path, every project takes the versioned path. Otherwise
    	// the symmetric difference with its own subset is just the remaining projects, e.g.
    	// {A,B,C} with generic {B} gives {A,C}.
    	Collection<IJavaProject> projectsWithPathWithVersion = projectsWithGenericPath.isEmpty() ? projects : CollectionUtils.disjunction(projects, projectsWithGenericPath);
        
        synchronized (containersStatusModel) {
        	MuleClasspathContainer targetContainer = containersStatusModel.bind(pathWithVersion, newContainer, projects);
        	setContainerForProjects(MuleClasspathContainer.getContainerPath(), projectsWithGenericPath, targetContainer);
        	setContainerForProjects(pathWithVersion, projectsWithPathWithVersion, targetContainer);
        }
    }

    private void setContainerForProjects(IPath containerPath, Collection<IJavaProject> projects, MuleClasspathContainer targetContainer) throws JavaModelException {
    	if (!projects.isEmpty()) {
    		// JavaCore expects one container per project, in the same order, so the single
    		// container is repeated once for each project.
    		JavaCore.setClasspathContainer(containerPath, projects.toArray(new IJavaProject[projects.size()])  , arrayWithNcopiesOf(projects.size(), targetContainer), null);
    	}
	}

	private Predicate usesGenericPath() {
		return new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				try {
					return MuleClasspathContainer.hasGenericMuleClasspathContainer((IJavaProject)object);
				} catch (CoreException e) {
					// A project whose classpath cannot be read is logged and counted as not using
					// the generic path, so it is set under the versioned path.
					MuleCorePlugin.logError("Error reading project classpath " + object, e);
					return false;
				}
			}
		};
	}
    
    @Override
    public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project,
            IClasspathContainer containerSuggestion) throws CoreException {
        // Only Mule runtime paths whose current container is a MuleClasspathContainer are handled;
        // any other request is ignored.
        if (MuleClasspathContainer.isMuleRuntime(containerPath)) {
            IClasspathContainer originalContainer = JavaCore.getClasspathContainer(containerPath, project);
            if (originalContainer instanceof MuleClasspathContainer) {
                MuleClasspathContainer originalMuleContainer = (MuleClasspathContainer) originalContainer;
                MuleClasspathContainer updatedContainer = getUpdatedContainer(originalMuleContainer, containerSuggestion);
				// Reassigning first makes every project bound to this runtime get the new
				// container; only then are the third-party attachment changes stored.
				reassignClasspathContainer(containerPath, project, updatedContainer);
				saveSourceAttachmentUpdates(originalMuleContainer, updatedContainer);
            }
        }
    }

    private void saveSourceAttachmentUpdates(MuleClasspathContainer originalContainer, MuleClasspathContainer updatedContainer) {
		// Only third-party entries are stored here; enterprise entries get their attachments
		// through the event path instead.
		List<IClasspathEntry> toSave = getUpdatedThirdPartyEntries(originalContainer, updatedContainer);
		SourceAttachmentPreferences preferences = SourceAttachmentPreferences.get();
		for (IClasspathEntry entry : toSave) {
			preferences.setSourceAttachment(updatedContainer.getServerDefinition(), entry.getPath(), entry.getSourceAttachmentPath());
		}
		// Saved once after all entries are set; with an empty list it still saves unchanged
		// preferences.
		preferences.save();
	}

	private List<IClasspathEntry> getUpdatedThirdPartyEntries(MuleClasspathContainer originalContainer, MuleClasspathContainer updatedContainer) {
		IClasspathEntry[] originalCommunityEntries = originalContainer.getClasspathEntries(ClasspathEntryKind.THIRDPARTY);
		Map<IPath, IClasspathEntry> updatedCommunityEntries = mapByPath(updatedContainer.getClasspathEntries(ClasspathEntryKind.THIRDPARTY));
		List<IClasspathEntry> toSave = new ArrayList<IClasspathEntry>();
		for (int i = 0; i < originalCommunityEntries.length; i++) {
			IClasspathEntry originalEntry = originalCommunityEntries[i];
			// Entries are matched by path, so a third-party entry present only in the updated
			// container is never saved.
			IClasspathEntry updatedEntry = updatedCommunityEntries.get(originalEntry.getPath());
			if (updatedEntry != null && sourcesChanged(originalEntry, updatedEntry)) {
				toSave.add(updatedEntry);
			}
		}
		return toSave;
	}

	@Override
	public void enterpriseSourcesBundleAttachmentChanged(IServerDefinition definition, IPath sourceAttachmentPath) {
		synchronized (containersStatusModel) {
            // The model is looked up by runtime id; a runtime with no container or no bound
            // projects is left alone.
            MuleClasspathContainer classpathContainer = containersStatusModel.getClasspathContainer(definition.getId());
            if (classpathContainer != null) {
            	Collection<IJavaProject> boundProjects = containersStatusModel.getBoundProjects(classpathContainer);
            	if (!boundProjects.isEmpty()) {
            		IClasspathContainer containerSuggestion = getContainerSuggestion(classpathContainer, sourceAttachmentPath);
            		try {
            			IPath containerPath = MuleClasspathContainer.buildContainerPath(definition.getId());
                        MuleClasspathContainer originalMuleContainer = containersStatusModel.getClasspathContainer(definition.getId());
            			MuleClasspathContainer updatedContainer = getUpdatedContainer(originalMuleContainer, containerSuggestion);
            			// Any one bound project is enough, because reassignClasspathContainer
            			// passes the container on to every project the model returns.
            			reassignClasspathContainer(containerPath, boundProjects.iterator().next(), updatedContainer);
                        saveSourceAttachmentUpdates(originalMuleContainer, updatedContainer);
                    } catch (CoreException e) {
						// A CoreException is rethrown unchecked, since the listener method
						// declares no checked exceptions.
						throw new RuntimeException("There was a problem updating the enterprise sources for " + definition.getLabel(), e);
					}
            	}
            }
        }
	}

	private IClasspathContainer getContainerSuggestion(MuleClasspathContainer classpathContainer, IPath sourceAttachmentPath) {
        // Every enterprise entry gets the same source attachment path, e.g. three enterprise jars
        // all point to the single new sources bundle; other entry details such as the source root
        // and extra attributes are not carried over.
        IClasspathEntry[] classpathEntries = classpathContainer.getClasspathEntries(ClasspathEntryKind.ENTERPRISE);
        List<IClasspathEntry> newEntries = new ArrayList<IClasspathEntry>(classpathEntries.length);
        for (IClasspathEntry entry : classpathEntries) {
        	newEntries.add(JavaCore.newLibraryEntry(entry.getPath(), sourceAttachmentPath, null));
		}
		return new ContainerSuggestion(classpathContainer.getPath(), newEntries.toArray(new IClasspathEntry[newEntries.size()]));
	}

	private void reassignClasspathContainer(IPath containerPath, IJavaProject project, MuleClasspathContainer updatedContainer) throws CoreException {
		synchronized (containersStatusModel) {
            // The model is keyed by the versioned path, so a generic path is turned into the
            // runtime's id-based path before reassigning. Nothing is reinitialized when the model
            // returns no projects.
            Collection<IJavaProject> projectsToUpdate = containersStatusModel.reassign(getPathWithVersion(containerPath, getServerDefinition(containerPath, project)), updatedContainer);
            if (!projectsToUpdate.isEmpty()) {
            	bulkInitialize(containerPath,  projectsToUpdate);
            }
        }
	}

	private MuleClasspathContainer getUpdatedContainer(MuleClasspathContainer originalContainer, IClasspathContainer containerSuggestion) throws JavaModelException, CoreException {
		IClasspathEntry[] classpathEntries = getUpdatedClasspathEntries(originalContainer, containerSuggestion);
		DefaultMuleClasspathContainer newcontainer = new DefaultMuleClasspathContainer(originalContainer.getServerDefinition(), classpathEntries);
		return newcontainer;
	}
	
	private IClasspathEntry[] getUpdatedClasspathEntries(MuleClasspathContainer originalContainer, IClasspathContainer containerSuggestion) {
		IClasspathEntry[] originalEntries = originalContainer.getClasspathEntries();
		// The result keeps the original length and order; suggestion entries whose path is not in
		// the original are dropped.
		IClasspathEntry[] newEntries = new IClasspathEntry[originalEntries.length];
		Map<IPath, IClasspathEntry> updatedEntriesMap = mapByPath(containerSuggestion.getClasspathEntries());
		for (int i = 0; i < originalEntries.length; i++) {
			IClasspathEntry originalEntry = originalEntries[i];
			IClasspathEntry updatedEntry = updatedEntriesMap.get(originalEntry.getPath());
			// A suggested entry replaces the original only if it differs in its source attachment
			// path alone; if any other field differs, the original is kept.
			boolean considerUpdatedEntry = updatedEntry != null && sourcesChanged(originalEntry, updatedEntry);
			newEntries[i] = considerUpdatedEntry ? updatedEntry : originalEntry;
		}
		return newEntries;
	}

	private boolean sourcesChanged(IClasspathEntry original, IClasspathEntry updated) {
		// Starts true and is cleared by the first failed check. For example, entries equal except
		// the source attachment path return true; identical entries return false, because the
		// first check requires the paths to differ.
		boolean equalsButSources= true;
		equalsButSources = equalsButSources && !nullSafeEquals(original.getSourceAttachmentPath(), updated.getSourceAttachmentPath());
		equalsButSources = equalsButSources && original.getEntryKind() == updated.getEntryKind();
		equalsButSources = equalsButSources && original.getContentKind() == updated.getContentKind();
		equalsButSources = equalsButSources && nullSafeEquals(original.getPath(), updated.getPath());
		equalsButSources = equalsButSources && nullSafeEquals(original.getSourceAttachmentRootPath(), updated.getSourceAttachmentRootPath());
		equalsButSources = equalsButSources && nullSafeEquals(original.getOutputLocation(), updated.getOutputLocation());
		equalsButSources = equalsButSources && arraySafeEquals(original.getExtraAttributes(), updated.getExtraAttributes());
		equalsButSources = equalsButSources && arraySafeEquals(original.getExclusionPatterns(), updated.getExclusionPatterns());
		equalsButSources = equalsButSources && arraySafeEquals(original.getAccessRules(), updated.getAccessRules());
		
		return equalsButSources;
	}

	private <T> boolean arraySafeEquals(T[] object1, T[] object2) {
		// Two null arrays count as equal; a null array never equals a non-null one, even if that
		// one is empty.
		return object1 != null ? Arrays.equals(object1, object2) : object2 == null;
	}

	private <T> boolean nullSafeEquals(T object1, T object2) {
		return object1 != null ? object1.equals(object2) : object2 == null;
	}

	private Map<IPath, IClasspathEntry> mapByPath(IClasspathEntry[] entries) {
		Map<IPath, IClasspathEntry> map = new HashMap<IPath, IClasspathEntry>();
		// If two entries share a path, the later one wins.
		for (IClasspathEntry entry : entries) {
			map.put(entry.getPath(), entry);
		}
		return map;
	}
	
    private IPath getPathWithVersion(IPath originalPath, IServerDefinition serverDefinition) {
        // A path that already carries a version is used as is; a generic path is rebuilt from the
        // server definition's id.
        return MuleClasspathContainer.hasVersion(originalPath) ? originalPath
                : MuleClasspathContainer.buildContainerPath(serverDefinition.getId());
    }

    private IServerDefinition getServerDefinition(IPath containerPath, IJavaProject project) throws CoreException {
        IServerDefinition serverDefinition = null;
        Optional<String> runtimeId = MuleClasspathContainer.getRuntimeIdIfPresent(containerPath);
        if (runtimeId.isPresent()) {
            MuleServerManager serverManager = MuleCorePlugin.getServerManager();
            // If the server manager is not available, the definition stays null and the default
            // server is used.
            if (serverManager != null) {
                serverDefinition = serverManager.getServerDefinition(runtimeId.get());
            }
        } else {
            if (CoreUtils.hasMuleNature(project.getProject())) {
                IMuleProject muleProject = MuleRuntime.create(project.getProject());
                if (muleProject != null) {
                    serverDefinition = muleProject.getServerDefinition();
                }
            }
        }
        // CoreUtils.getDefaultServer() is called on every lookup, even when a definition was
        // found, because its value is the argument to or.
        return Optional.fromNullable(serverDefinition).or(CoreUtils.getDefaultServer());
    }

	private <T> T[] arrayWith(T ... values) {
		// Returns the varargs array itself, e.g. arrayWith(project) gives a one-element
		// IJavaProject array.
		return values;
	}

	private <T> T[] arrayWithNcopiesOf(int size, T... values) {
		// Arrays.copyOf keeps the runtime array type of values, which makes the cast below valid;
		// values must hold at least one element. For example, size 3 with [c] gives [c, c, c].
		Object[] newArray = Arrays.copyOf(values, size);
		Arrays.fill(newArray, values[0]);
		return (T[]) newArray;
	}

}
