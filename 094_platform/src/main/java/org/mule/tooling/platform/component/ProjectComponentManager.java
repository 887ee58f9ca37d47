/*
 * Platform component that keeps, for each project, the project components whose extension applies
 * to it, keyed by service interface and paired with the extension that made them. Once wire
 * registers a project listener, opening a project builds, wires and starts its missing components
 * and drops those whose extension no longer accepts it. Closing a project stops its components and
 * forgets them. getProjectComponent also creates components lazily for an open project it has not
 * seen yet. Stopping the manager stops every component and empties the map.
 */
package org.mule.tooling.platform.component;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.mule.tooling.platform.events.DefaultProjectEventListener;
import org.mule.tooling.platform.events.ProjectEventManager;
import org.mule.tooling.platform.utils.ProjectHelper;
import org.mule.tooling.platform.utils.SafeRunner;
import org.mule.tooling.utils.Pair;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ProjectComponentManager implements IPlatformComponent {

  public static ProjectComponentManager getInstance() {
    // Optional.get throws NoSuchElementException if the platform manager holds no entry under this
    // class.
    return PlatformComponentManager.getPlatformComponent(ProjectComponentManager.class).get();
  }
  
  /**
   * The outer key is the project and the inner key is the service interface. The pair's left side
   * records which extension built the component, so a removal only touches components that
   * extension owns.
   */
  private Map<IProject, Map<Class<? extends IProjectComponent>, Pair<ProjectComponentExtension, IProjectComponent>>> services =
      new HashMap<>();

  private List<ProjectComponentExtension> extensions;

  public ProjectComponentManager() {
    // Extensions are read once per instance, and this list is reused for every project.
    this.extensions = getExtensions();
  }
  
  @Override
  public void start() {
    
  }

  @Override
  public void wire() {
    // On open, the project's components are reconciled. On close, they are stopped and the
    // project's entry is dropped, so a reopen builds fresh instances.
    ProjectEventManager.getInstance().addListener(new DefaultProjectEventListener() {
      @Override
      public void onProjectOpened(IProject project) {
        startProjectComponentsFor(project);
      };


      @Override
      public void onProjectClosed(IProject project) {
        stopProjectComponentsFor(project, true);
      }

    });
    
  }


  /**
   * With remove set to false the entry stays, which lets stop() iterate the key set without
   * modifying it and clear the map afterwards.
   */
  protected void stopProjectComponentsFor(IProject project, boolean remove) {
    Optional.ofNullable(services.get(project)).ifPresent(components -> {
      Collection<Pair<ProjectComponentExtension, IProjectComponent>> values = components.values();
      for (Pair<ProjectComponentExtension, IProjectComponent> projectComponent : values) {
        SafeRunner.exec(() -> projectComponent.getRight().stop(), "Stopping Project Component: " + projectComponent);
      }
    });
    if (remove) {
      services.remove(project);
    }
  }

  /**
   * Synchronized, so two calls for the same project cannot both create the same component.
   */
  protected synchronized void startProjectComponentsFor(IProject project) {
    // New components are collected apart so that only they get wired and started, and components
    // already present keep running.
    Map<Class<? extends IProjectComponent>, Pair<ProjectComponentExtension, IProjectComponent>> newComponents =
        new HashMap<>();
    Map<Class<? extends IProjectComponent>, Pair<ProjectComponentExtension, IProjectComponent>> projectComponents;
    // The entry is created up front, so a project with no matching extension still counts as seen,
    // and getProjectComponent will not call back here for it.
    if (services.containsKey(project)) {
      projectComponents = services.get(project);
    } else {
      projectComponents = new HashMap<>();
      this.services.put(project, projectComponents);
    }
    for (ProjectComponentExtension projectComponentExtension : extensions) {
      IProjectComponentFactory<?> factory = projectComponentExtension.getFactory();
      // The unchecked cast holds because the factory's type bound requires an IProjectComponent
      // subtype.
      Class<? extends IProjectComponent> serviceInterface =
          (Class<? extends IProjectComponent>) factory.getServiceInterface();
      if (accepts(project, projectComponentExtension)) {
        // An existing component for this interface is kept, not rebuilt. If two accepting
        // extensions share an interface on a fresh project, the later one in the list wins in
        // newComponents.
        if (!projectComponents.containsKey(serviceInterface)) {
          newComponents.put(serviceInterface, new Pair<ProjectComponentExtension, IProjectComponent>(
              projectComponentExtension, factory.createServiceImplementation(project)));
        }
      } else {

        if (projectComponents.containsKey(serviceInterface)) {
          // A component is removed only when this very extension built it. Example: A has no
          // nature and B needs nature X, both for the same interface; on a project without X, B is
          // rejected but A's component stays.
          if (projectComponents.get(serviceInterface).getLeft() == projectComponentExtension) {
            Pair<ProjectComponentExtension, IProjectComponent> removed = projectComponents.remove(serviceInterface);
            if (removed != null) {
              // The removed component is stopped directly rather than through SafeRunner, so an
              // exception from its stop leaves this method.
              removed.getRight().stop();
            }
          }
        }
      }
    }
    // New components are merged before wiring, so a component's wire or start can already find the
    // others through getProjectComponent.
    projectComponents.putAll(newComponents);
    Collection<Pair<ProjectComponentExtension, IProjectComponent>> components = newComponents.values();
    // As with platform components, all new components are wired before any of them starts.
    for (Pair<ProjectComponentExtension, IProjectComponent> component : components) {
      SafeRunner.exec(() -> component.getRight().wire(), "Wireing Project Component " + component);
    }
    for (Pair<ProjectComponentExtension, IProjectComponent> component : components) {
      SafeRunner.exec(() -> component.getRight().start(), "Starting Project Component " + component);
    }
  }

  private boolean accepts(IProject project, ProjectComponentExtension extension) {
    // With no natureId the extension applies to every project; otherwise the project must carry
    // that nature.
    if (extension.getNatureId().isPresent()) {
      return ProjectHelper.hasNature(project, extension.getNatureId().get());
    }
    return true;
  }

  @Override
  public void stop() {
    // Each project's components are stopped while its entry is kept, then the whole map is cleared
    // at once.
    Set<IProject> projects = this.services.keySet();
    for (IProject project : projects) {
      stopProjectComponentsFor(project, false);
    }
    this.services.clear();
  }


  public static <T extends IProjectComponent> List<T> getProjectComponents(Class<T> service) {
    // Collects this interface's component from every tracked project and skips projects without
    // one. It never creates components for untracked projects, and the list order follows HashMap
    // iteration.
    return getInstance().services.values().stream().map(services -> services.get(service)).filter(v -> v != null)
        .map(s -> service.cast(s.getRight())).collect(Collectors.toList());
  }

  public static <T extends IProjectComponent> T projectComponentWith(IProject project, Class<T> service) {
    // The message lists the project's natures to show why no extension matched.
    return getProjectComponent(project, service)
        .orElseThrow(() -> new RuntimeException(service.getSimpleName() + " was not found "
            + "project natures are " + String.join(",", ProjectHelper.getNatures(project))));
  }

  public static <T extends IProjectComponent> Optional<T> getProjectComponent(IProject project, Class<T> service) {
    // Closed projects never get components, and this branch adds no map entry for them.
    if (!project.isOpen()) {
      return Optional.empty();
    }
    // The first lookup for an open project creates its components, while a project already tracked
    // is not reconciled again here.
    if (!getInstance().services.containsKey(project)) {
      getInstance().startProjectComponentsFor(project);
    }

    Optional<Map<Class<? extends IProjectComponent>, Pair<ProjectComponentExtension, IProjectComponent>>> projectServices =
        Optional.ofNullable(getInstance().services.get(project));
    return projectServices
        .flatMap(components -> Optional.ofNullable(components.get(service)))
        .map(c1 -> service.cast(c1.getRight()));
  }


  protected List<ProjectComponentExtension> getExtensions() {
    return IExtensionPointReader.create(ProjectComponentExtension.class).readAll();
  }


  @ExtensionPoint(extensionPointId = "org.mule.component.projectComponent")
  public static class ProjectComponentExtension {

    /**
     * getNatureId turns a null natureId into empty, which accepts treats as matching every
     * project.
     */
    @ExtensionAttribute(attributeName = "class")
    private IProjectComponentFactory<?> factory;

    @ExtensionAttribute(attributeName = "natureId", optional = true)
    private String natureId;

    public IProjectComponentFactory<?> getFactory() {
      return factory;
    }

    public void setFactory(IProjectComponentFactory<?> factory) {
      this.factory = factory;
    }

    public Optional<String> getNatureId() {
      return Optional.ofNullable(natureId);
    }

    public void setNatureId(String natureId) {
      this.natureId = natureId;
    }
  }


}
