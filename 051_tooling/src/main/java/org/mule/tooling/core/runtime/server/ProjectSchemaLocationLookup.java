/*
 * Answers schema and namespace queries for one Mule project by chaining three lookups, each
 * consulted only when the previous one returned null. The server's lookup is held in a field and
 * swapped whenever the project's runtime changes. The lookup over the project's own external
 * modules is cached per editing scope, while the lookup over the server's remaining modules is
 * rebuilt on every call that reaches it. Event bus listeners registered in the constructor keep
 * the first tier current and are unregistered when the project closes.
 */
package org.mule.tooling.core.runtime.server;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.Namespace;
import org.eclipse.core.resources.IProject;
import org.ehcache.impl.internal.concurrent.ConcurrentHashMap;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.IMuleRuntimeChangedListener;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Schema lookup for a project: asks the server's lookup first, then the project's external modules,
 * then the server's external modules that are not in the project.
 *
 */
public class ProjectSchemaLocationLookup implements ISchemaLocationLookup, ILocalSchemaLookup {

  /**
   * Must be a BaseAbstractSchemaLocationLookup. The constructor and the runtime-changed listener
   * both set it through getServerSchemaLocationLookup, which throws for any other type.
   */
  private BaseAbstractSchemaLocationLookup decorated;

  /**
   * Holds one lookup per editing scope; getSchemaLookupFromExternalContributions fills it lazily
   * and updateIfRequired empties it.
   */
  private Map<EditingScope, ExternalContributionSchemaLookup> externalContributions = new ConcurrentHashMap<>();

  private final EventBusHelper eventBusHelper = new EventBusHelper();

  private IProject muleProjectResource;

  public ProjectSchemaLocationLookup(IMuleProject muleProject) {
    this.muleProjectResource = muleProject.getProject();
    this.decorated = getServerSchemaLocationLookup(muleProject);
    registerListener();
  }

  /**
   * Throws a RuntimeException naming the actual class when the server definition supplies any
   * other kind of lookup, so no instance can be built for a project on such a server.
   */
  private BaseAbstractSchemaLocationLookup getServerSchemaLocationLookup(IMuleProject muleProject) {
    final ISchemaLocationLookup schemaLocationlookup = muleProject.getServerDefinition().getSchemaLocationlookup();
    if (!(schemaLocationlookup instanceof BaseAbstractSchemaLocationLookup)) {
      throw new RuntimeException("Expected an instanceof " + BaseAbstractSchemaLocationLookup.class.getName()
          + " but got instead a " + schemaLocationlookup.getClass().getName());
    } else {
      return (BaseAbstractSchemaLocationLookup) schemaLocationlookup;
    }
  }


  private void registerListener() {
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_RUNTIME_CHANGED, new IMuleRuntimeChangedListener() {

      @Override
      public void beforeChanging(String fromId, String toId, IMuleProject muleProject) {

      }

      // Only the project this instance was built for triggers a swap. The new server's lookup
      // replaces the first tier, and the cached project-module lookups are left as they are.
      @Override
      public void afterChanging(String fromId, String toId, IMuleProject muleProject) {
        if (belongsToMe(muleProject.getProject())) {
          decorated = getServerSchemaLocationLookup(muleProject);
        }
      }
    });

    IMuleProjectEventListener projectListener = new IMuleProjectEventListener() {

      @Override
      public void onMuleProjectOpened(IProject project) {
        // Do nothing
      }

      // Closing this project unregisters every listener this helper registered, including the
      // runtime-changed one. After that, runtime changes no longer update the first tier.
      @Override
      public void onMuleProjectClosed(IProject project) {
        if (belongsToMe(project)) {
          eventBusHelper.unregister();
        }
      }
    };

    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(),
                                    CoreEventTypes.ResourceEvents.ON_MULE_PROJECT_EVENT,
                                    projectListener);

  }

  /**
   * Empties the per-scope cache, so the next query rebuilds the project-module lookup from the
   * project's current external modules.
   */
  public void updateIfRequired(IMuleModuleManager muleModuleManager) {
    externalContributions.clear();
  }

  private boolean belongsToMe(IProject project) {
    return project.equals(muleProjectResource);
  }

  @Override
  public String getSchemaLocation(Namespace namespace) {
    // A namespace known to the server's own lookup is answered there. One supplied only by a
    // module the project uses falls to the second tier, and one from a module the server offers
    // but the project lacks falls to the third. If all three return null, null is returned; the
    // other query methods follow the same order.
    String schemaLocation = decorated.getSchemaLocation(namespace);
    if (schemaLocation == null) {
      schemaLocation = getSchemaLookupFromExternalContributions().getSchemaLocation(namespace);
    }
    if(schemaLocation == null){
      ExternalContributionSchemaLookup fallback = getSchemaLookupFromModulesNotInProject();
      schemaLocation = fallback.getSchemaLocation(namespace);
    }
    return schemaLocation;
  }

  @Override
  public String getSchemaLocationByUri(String uri) {
    String schemaLocationByUri = decorated.getSchemaLocationByUri(uri);
    if (schemaLocationByUri == null) {
      schemaLocationByUri = getSchemaLookupFromExternalContributions().getSchemaLocationByUri(uri);
    }
    if(schemaLocationByUri == null){
      ExternalContributionSchemaLookup fallback = getSchemaLookupFromModulesNotInProject();
      schemaLocationByUri = fallback.getSchemaLocationByUri(uri);
    }
    return schemaLocationByUri;

  }

  /**
   * An inaccessible project, or one for which MuleRuntime.create yields null, gives an empty
   * lookup that answers nothing. Otherwise the candidates are the server's external modules minus
   * those the project already has, compared with equals, so the second and third tiers never share
   * a module.
   */
  private ExternalContributionSchemaLookup getSchemaLookupFromModulesNotInProject() {
    if (muleProjectResource.isAccessible()) {
      final IMuleProject muleProject = MuleRuntime.create(muleProjectResource);
      if (muleProject != null) {
        List<ExternalContributionMuleModule> projectExternalModules =
            muleProject.getModuleManager().getExternalModules();
        List<ExternalContributionMuleModule> allModulesForServer =
            MuleCorePlugin.getModuleContributionManager().getExternalModules(muleProject.getServerDefinition());
        final List<ExternalContributionMuleModule> candidates = allModulesForServer.stream()
            .filter(x -> !projectExternalModules.contains(x)).collect(Collectors.toList());
        return new ExternalContributionSchemaLookup(candidates);
      }
    }
    return new ExternalContributionSchemaLookup(Collections.emptyList());
  }

  private ExternalContributionSchemaLookup getSchemaLookupFromExternalContributions() {
    // The map is keyed by the current editing scope, so different scopes keep separate lookups. An
    // empty lookup built while the project was inaccessible stays cached for that scope until
    // updateIfRequired clears the map.
    return externalContributions.computeIfAbsent(EditingScope.getCurrent(), scope -> {
      if (muleProjectResource.isAccessible()) {
        final IMuleProject muleProject = MuleRuntime.create(muleProjectResource);
        if (muleProject != null) {
          List<ExternalContributionMuleModule> projectExternalModules =
              muleProject.getModuleManager().getExternalModules();
          return new ExternalContributionSchemaLookup(projectExternalModules);
        }
      }
      return new ExternalContributionSchemaLookup(Collections.emptyList());
    });
  }

  @Override
  public String getSchemaUrl(String muleConfigUri, String schema, String schemaLocationUri) {
    String schemaUrl = decorated.getSchemaUrl(muleConfigUri, schema, schemaLocationUri);
    if (schemaUrl == null) {
      schemaUrl = getSchemaLookupFromExternalContributions().getSchemaUrl(muleConfigUri, schema, schemaLocationUri);
    }
    if(schemaUrl == null){
      ExternalContributionSchemaLookup fallback = getSchemaLookupFromModulesNotInProject();
      schemaUrl = fallback.getSchemaUrl(muleConfigUri, schema, schemaLocationUri);
    }
    return schemaUrl;
  }

  @Override
  public String getNamespaceUriByPrefix(String prefix) {
    String namespaceUri = decorated.getNamespaceUriByPrefix(prefix);
    if (namespaceUri == null) {
      namespaceUri = getSchemaLookupFromExternalContributions().getNamespaceUriByPrefix(prefix);
    }
    if(namespaceUri == null){
      ExternalContributionSchemaLookup fallback = getSchemaLookupFromModulesNotInProject();
      namespaceUri = fallback.getNamespaceUriByPrefix(prefix);
    }
    return namespaceUri;
  }
}
