/*
 * Turns Eclipse workspace resource changes and JDT Java model changes into callbacks on registered
 * IProjectEventListener objects. Listeners come from the "org.mule.events.projectEvents" extension
 * point when the manager is built, and from addListener calls at runtime; each can be limited to
 * one project or one nature. wire subscribes the manager to the workspace and JavaCore, start
 * fires an open event for every already-open project and installs the external tool builder
 * security listener, and stop removes the subscriptions. Projects that first appear as added are
 * held in a pending list, and when they open, a created event fires before the opened event. Every
 * fire method loops over a copy of the listener list, so a listener may register or unregister
 * during a callback.
 */
package org.mule.tooling.platform.events;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.mule.tooling.core.m2.MavenConfiguration;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.platform.component.IPlatformComponent;
import org.mule.tooling.platform.component.PlatformComponentManager;
import org.mule.tooling.platform.utils.ProjectHelper;
import org.mule.tooling.platform.utils.SafeRunner;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ProjectEventManager implements IPlatformComponent, IResourceChangeListener, IElementChangedListener {

  /**
   * File name whose addition or removal inside a project is reported as that project opening or
   * closing.
   */
  public static final String DOT_PROJECT = ".project";
  /**
   * Extension-point entries plus runtime registrations, in registration order; the list may hold
   * equal entries more than once.
   */
  private List<ProjectEventListenerExtension> listeners;
  /**
   * Stays null until start runs, which is why stop checks it.
   */
  private ExternalToolBuilderSecurityListener externalToolBuilderSecurityListener;

  public static ProjectEventManager getInstance() {
    return PlatformComponentManager.getPlatformComponent(ProjectEventManager.class).get();
  }
  
  public ExternalToolBuilderSecurityListener getExternalToolBuilderSecurityListener() {
    return externalToolBuilderSecurityListener;
  }

  /**
   * Projects seen with kind ADDED in a POST_CHANGE delta whose open has not yet been reported;
   * fireProjectOpened takes each one out and fires onProjectCreated first.
   */
  private List<IProject> createdWaitingToOpen = new ArrayList<IProject>();

  public ProjectEventManager() {
    // Copied into an ArrayList so that runtime registrations can be appended to it.
    this.listeners = new ArrayList<ProjectEventListenerExtension>(loadExtensions());
  }

  protected List<ProjectEventListenerExtension> loadExtensions() {
    return IExtensionPointReader.create(ProjectEventListenerExtension.class).readAll();
  }

  /**
   * The returned handler unregisters by equality, so registering the same listener and nature
   * twice adds two entries, and each unregister call removes only one.
   */
  public IEventListenerHandler addListener(String natureId, IProjectEventListener listener) {
    ProjectEventListenerExtension extension = new ProjectEventListenerExtension(listener, natureId, null);
    listeners.add(extension);
    return new ProjectEventListenerHandler(extension);
  }

  /**
   * Project-scoped entries are also dropped automatically by fireProjectRemoved when that project
   * is deleted.
   */
  public IEventListenerHandler addListener(IProject project, IProjectEventListener listener) {
    ProjectEventListenerExtension extension = new ProjectEventListenerExtension(listener, null, project);
    listeners.add(extension);
    return new ProjectEventListenerHandler(extension);
  }

  /**
   * A null nature and a null project make isAcceptedBy accept every project.
   */
  public IEventListenerHandler addListener(IProjectEventListener listener) {
    return addListener((String) null, listener);
  }
  
  /**
   * Matches on listener, nature and a null project together, so this cannot remove a
   * project-scoped registration, and it removes only the first equal entry.
   */
  public void removeListener(String natureId, IProjectEventListener listener) {
    this.listeners.remove(new ProjectEventListenerExtension(listener, natureId, null));
  }
  
  /**
   * The parameter is a project; only entries whose project filter is that same reference (==) are
   * removed, and nature-scoped entries are kept. The loop runs over a copy, so removing from the
   * live list does not disturb it.
   */
  public void removeListeners(IProject natureId) {
    List<ProjectEventListenerExtension> listenersForFireEvent = getListenersForFireEvent();
    for (ProjectEventListenerExtension listener : listenersForFireEvent) {
      if(listener.getProject().isPresent() && listener.getProject().get() == natureId) {
        this.listeners.remove(listener);
      }
    }
  }

  /**
   * True when any bit of the mask is set, so a combined mask matches if at least one of its flags
   * is present.
   */
  private boolean hasFlag(IJavaElementDelta delta, int flag) {
    if ((delta.getFlags() & flag) != 0) {
      return true;
    }
    return false;
  }

  public void elementChanged(final ElementChangedEvent event) {
    IJavaElementDelta delta = event.getDelta();
    processDelta(delta);
  }

  /**
   * A delta carrying any classpath flag fires events for itself and its direct children and then
   * stops descending; otherwise, only when the children-changed flag is set, each affected child
   * is examined in turn, recursively.
   */
  private void processDelta(IJavaElementDelta delta) {
    // classpath related flags: added/removed/reordered entries, classpath and resolved classpath changes
    if (hasFlag(delta, 2228672)) {
      IJavaElement changedElement = delta.getElement();
      // instanceof is also false when getJavaProject returns null, so elements outside a Java
      // project are skipped.
      if (changedElement.getJavaProject() instanceof IJavaProject) {
        IProject project = changedElement.getJavaProject().getProject();

        IJavaElementDelta[] deltas = delta.getAffectedChildren();
        // The parent delta goes first, then each direct child; fireClasspathChangeEvent ignores
        // any of them that are not package fragment roots under the local Maven repository.
        fireClasspathChangeEvent(delta, project);
        for (int i = 0; i < deltas.length; ++i) {
          fireClasspathChangeEvent(deltas[i], project);
        }
      }
      return;
    }
    // children changed
    if (hasFlag(delta, 8)) {
      processChildren(delta);
    }
  }

  private void processChildren(IJavaElementDelta delta) {
    for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
      processDelta(childDelta);
    }
  }

  /**
   * Only package fragment roots whose path starts with the local repository path are reported, so
   * a jar outside that directory fires nothing. Kind ADDED or any of the listed flags counts as an
   * addition; otherwise the removed-from-classpath flag counts as a removal, and a delta with
   * neither fires nothing. In both cases the Maven dependency is worked out from the jar's file
   * path.
   */
  private void fireClasspathChangeEvent(IJavaElementDelta delta, IProject project) {
    // Read on every call, so a change to the configured repository path applies to the next delta.
    IPath m2repoPath = new Path(MavenConfiguration.instance().getLocalRepositoryPath());
    // getAdapter gives null for elements that are not package fragment roots, which the null check
    // below covers.
    IPackageFragmentRoot affectedJar = (IPackageFragmentRoot) delta.getElement().getAdapter(IPackageFragmentRoot.class);
    if (affectedJar != null && m2repoPath.isPrefixOf(affectedJar.getPath())) {
      File jarFile = affectedJar.getPath().toFile();
      // same classpath flags as in processDelta, except removal from the classpath
      if (delta.getKind() == IJavaElementDelta.ADDED || hasFlag(delta, 2228544)) {
        MavenDependency dependencyFromPath = MavenUtils.getDependencyFromPath(jarFile);
        fireProjectClasspathEntryAdded(project, affectedJar, dependencyFromPath);
      } else if (hasFlag(delta, IJavaElementDelta.F_REMOVED_FROM_CLASSPATH)) {
        MavenDependency dependencyFromPath = MavenUtils.getDependencyFromPath(jarFile);
        fireProjectClasspathEntryRemoved(project, affectedJar, dependencyFromPath);
      }
    }
  }

  /**
   * The body may throw CoreException from the visitor and the fire methods, which is why it is
   * passed to SafeRunner.exec with a label instead of running directly.
   */
  public void resourceChanged(final IResourceChangeEvent event) {
    if (event == null) {
      return;
    }
    SafeRunner.exec(() -> {
      final int eventType = event.getType();
      final IResource resource = event.getResource();
      final IResourceDelta delta = event.getDelta();
      // Other event types fall through with no action. PRE_DELETE fires closed before removed, so
      // listeners see a deleted project close first; PRE_CLOSE fires only closed.
      switch (eventType) {
        case IResourceChangeEvent.POST_CHANGE:
          if (delta != null) {
            delta.accept(new ResourceChangedVisitor());
          }
          break;
        case IResourceChangeEvent.PRE_CLOSE:
          if (resource instanceof IProject) {
            fireProjectClosed(resource);
          }
          break;
        case IResourceChangeEvent.PRE_DELETE:
          if (resource instanceof IProject) {
            fireProjectClosed(resource);
            fireProjectRemoved(resource);
          }
          break;
      }
    }, "Listen on project event");
  }

  /**
   * Project deltas either queue a newly added project or, when the OPEN flag flips, report an
   * open; the flag also flips when a project closes, and fireProjectOpened then fires nothing
   * because the project is not accessible. File deltas report content changes, additions and
   * removals, with .project handled as a project open or close.
   */
  private final class ResourceChangedVisitor implements IResourceDeltaVisitor {

    public boolean visit(final IResourceDelta delta) throws CoreException {
      IResource resource = delta.getResource();
      if (resource instanceof IProject) {
        IProject project = (IProject) resource;
        if (delta.getKind() == IResourceDelta.ADDED) {
          // No event yet; the created event waits until the project is seen open, either through
          // the OPEN flag or through its .project file being added.
          createdWaitingToOpen.add(project);
        } else if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
          fireProjectOpened(project);
        }
      } else if (resource instanceof IFile) {
        IFile file = (IFile) resource;
        IProject project = file.getProject();
        if (project != null)
          switch (delta.getKind()) {
            case IResourceDelta.CHANGED:
              // Only content changes count, so a marker-only or property-only change fires
              // nothing.
              if (hasFlag(delta, IResourceDelta.CONTENT)) {
                fireFileChanged(project, file);
              }
              break;
            case IResourceDelta.ADDED:
              // For a newly created project, the added project entry is visited before its
              // children, so it is already queued when its .project file arrives here, and created
              // then opened fire in that order.
              if (DOT_PROJECT.equals(file.getName())) {
                fireProjectOpened(project);
              } else {
                fireFileAdded(project, file);
              }
              break;
            case IResourceDelta.REMOVED:
              if (DOT_PROJECT.equals(file.getName())) {
                fireProjectClosed(project);
              } else {
                fireFileRemoved(project, file);
              }
              break;
          }
      }
      // Returning true lets the visitor descend into every child delta.
      return true;
    }
  }

  @Override
  public void wire() {
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    JavaCore.addElementChangedListener(this);
  }

  @Override
  public void start() {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IProject[] projects = workspace.getRoot().getProjects();
    for (IProject project : projects) {
      if (project.isOpen()) {
        SafeRunner.exec(() -> fireProjectOpened(project), "Fire project Open");
      }
    }
    this.externalToolBuilderSecurityListener = new ExternalToolBuilderSecurityListener();
    // The security listener is registered only for POST_CHANGE and PRE_DELETE events.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(externalToolBuilderSecurityListener, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE);
  }

  @Override
  public void stop() {
    // Also safe to call before start, because of the null check on the security listener.
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    if(externalToolBuilderSecurityListener != null) {
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(externalToolBuilderSecurityListener);
    }
    JavaCore.removeElementChangedListener(this);
  }

  /**
   * Inaccessible projects fire nothing. A queued project fires created before opened, and it
   * leaves the queue only after fireProjectCreated returns, so if that call throws, the project
   * stays queued.
   */
  private void fireProjectOpened(IProject project) throws CoreException {
    if (project.isAccessible()) {
      if (createdWaitingToOpen.contains(project)) {
        fireProjectCreated(project);
        createdWaitingToOpen.remove(project);
      }
      for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
        if (isAcceptedBy(project, listenerExtension)) {
          listenerExtension.getListener().onProjectOpened(project);
        }
      }
    }
  }

  /**
   * A snapshot copy, so registrations or removals made by a listener during dispatch do not affect
   * the current loop.
   */
  private List<ProjectEventListenerExtension> getListenersForFireEvent() {
    return new ArrayList<ProjectEventListenerExtension>(this.listeners);
  }

  /**
   * Unlike the file and project fire methods, each listener call here runs in its own
   * SafeRunner.exec, and these methods are public so they can be called from outside.
   */
  public void fireProjectClasspathEntryRemoved(IProject project, IPackageFragmentRoot affectedJar, MavenDependency dependency) {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      SafeRunner.exec(() -> {
        if (isAcceptedBy(project, listenerExtension)) {
          listenerExtension.getListener().onClasspathEntryRemoved(project, affectedJar, dependency);
        }
      }, "Triggering classpath entry removed");
    }
  }

  public void fireProjectClasspathEntryAdded(IProject project, IPackageFragmentRoot affectedJar, MavenDependency dependency) {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      SafeRunner.exec(() -> {
        if (isAcceptedBy(project, listenerExtension)) {
          listenerExtension.getListener().onClasspathEntryAdded(project, affectedJar, dependency);
        }
      } , "Triggering classpath entry added");
    }
  }

  public void fireProjectCreated(IProject project) throws CoreException {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onProjectCreated(project);
      }
    }
  }

  private void fireFileChanged(IProject project, IFile file) throws CoreException {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onFileChanged(project, file);
      }
    }
  }

  private void fireFileAdded(IProject project, IFile file) throws CoreException {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onFileAdded(project, file);
      }
    }
  }

  private void fireFileRemoved(IProject project, IFile file) throws CoreException {
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onFileRemoved(project, file);
      }
    }
  }

  /**
   * Callers pass only IProject resources; the cast would fail for anything else.
   */
  private void fireProjectClosed(IResource resource) throws CoreException {
    IProject project = (IProject) resource;
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onProjectClosed(project);
      }
    }
  }

  /**
   * Listeners are notified before the deleted project's project-scoped registrations are dropped,
   * so those listeners still receive this last event.
   */
  private void fireProjectRemoved(IResource resource) throws CoreException {
    IProject project = (IProject) resource;
    for (ProjectEventListenerExtension listenerExtension : getListenersForFireEvent()) {
      if (isAcceptedBy(project, listenerExtension)) {
        listenerExtension.getListener().onProjectRemoved(project);
      }
    }
    removeListeners(project);
  }
  
  /**
   * A project filter wins over a nature filter, which wins over accept-all. For example, an entry
   * with project P accepts only projects equal to P, whatever its nature, while an entry with
   * nature "x" and no project asks ProjectHelper whether the project has nature "x".
   */
  private boolean isAcceptedBy(IProject project, ProjectEventListenerExtension listenerExtension) throws CoreException {
    Optional<IProject> filterProject = listenerExtension.getProject();
    if(filterProject.isPresent()) {
      return filterProject.get().equals(project);
    } else {
      Optional<String> natureId = listenerExtension.getNatureId();
      if(natureId.isPresent()) {
        return ProjectHelper.hasNature(project, natureId.get());
      } else {
        return true;
      }
    }
  }
  
  /**
   * Static overload for resource deltas, with the same any-bit test as the Java delta version.
   */
  private static boolean hasFlag(final IResourceDelta delta, final int flag) {
    if ((delta.getFlags() & flag) != 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Holds the exact entry it was created for; unregister removes the first equal entry from the
   * live list.
   */
  private final class ProjectEventListenerHandler implements IEventListenerHandler {

    private final ProjectEventListenerExtension extension;

    private ProjectEventListenerHandler(ProjectEventListenerExtension extension) {
      this.extension = extension;
    }

    @Override
    public void unregister() {
      listeners.remove(extension);
    }
  }
  
  /**
   * Instances read from the extension point get their listener from the "class" attribute and an
   * optional nature; the project can only be set through the three-argument constructor, so
   * extension-point entries are never project-scoped.
   */
  @ExtensionPoint(extensionPointId="org.mule.events.projectEvents")
  public static class ProjectEventListenerExtension {
    
    @ExtensionAttribute(attributeName="class")
    private IProjectEventListener listener;
    @ExtensionAttribute(attributeName="natureId", optional=true)
    private String natureId;
    private IProject project;

    public ProjectEventListenerExtension(IProjectEventListener listener, String natureId, IProject project) {
      this.listener = listener;
      this.natureId = natureId;
      this.project = project;
    }
    
    public ProjectEventListenerExtension() {}
    
    public IProjectEventListener getListener() {
      return listener;
    }
    
    public void setListener(IProjectEventListener listener) {
      this.listener = listener;
    }
    
    public Optional<String> getNatureId() {
      return Optional.ofNullable(natureId);
    }
    
    public void setNatureId(String natureId) {
      this.natureId = natureId;
    }

    public Optional<IProject> getProject() {
      return Optional.ofNullable(project);
    }

    /**
     * Built from the same three fields as equals, so List.remove and contains find registrations
     * by value; for example, (listener L, nature "x", no project) matches any other entry with
     * those three values.
     */
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((listener == null) ? 0 : listener.hashCode());
      result = prime * result + ((natureId == null) ? 0 : natureId.hashCode());
      result = prime * result + ((project == null) ? 0 : project.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      ProjectEventListenerExtension other = (ProjectEventListenerExtension) obj;
      if (listener == null) {
        if (other.listener != null)
          return false;
      } else if (!listener.equals(other.listener))
        return false;
      if (natureId == null) {
        if (other.natureId != null)
          return false;
      } else if (!natureId.equals(other.natureId))
        return false;
      if (project == null) {
        if (other.project != null)
          return false;
      } else if (!project.equals(other.project))
        return false;
      return true;
    }
  }

}
