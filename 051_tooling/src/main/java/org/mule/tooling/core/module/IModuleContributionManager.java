package org.mule.tooling.core.module;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dom4j.Namespace;
import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.internal.GroupModuleHandler;
import org.mule.tooling.core.module.internal.IModuleHandler;
import org.mule.tooling.core.module.internal.ModuleHandlerCache;
import org.mule.tooling.core.runtime.server.IServerDefinition;

/**
 * Holds modules by namespace and external contributions per server definition. External modules
 * are looked up per server, so the same name can resolve differently for different servers.
 */
public interface IModuleContributionManager {

  /**
   * Counterpart of the category-filtered overload below; that overload includes every module when
   * its category list is empty.
   */
  List<MuleModule> getModules(String string);

  /*
   * Add the specified handler cache to the manager to load all external contributed modules
   */
  void addExternalModuleHandlerCache(IServerDefinition serverDefinition, ModuleHandlerCache handlerCache);


  List<ExternalContributionMuleModule> getModulesFrom(IServerDefinition serverDefinition);

  /**
   * Get all registered modules for a namespace filtering by the category names allowed
   *
   * @param namespace       module namespace
   * @param allowedCategory list of allowed categories
   * @return list of modules of the namespace. All modules that does not have a category will be included as well. In case the
   *         allowedCategories collection is empty, then it will include all modules
   */
  List<MuleModule> getModules(String namespace, List<String> allowedCategory);

  /**
   * Get all external registered modules.
   *
   * @return list of external modules.
   */
  List<ExternalContributionMuleModule> getExternalModules(IServerDefinition serverDefinition);

  /**
   * Get external registered modules from a specific server.
   *
   * @return list of external modules.
   */
  List<ExternalContributionMuleModule> getExternalModulesFrom(IServerDefinition serverDefinition);

  /**
   * Return the modules of the categories that have a supported module
   *
   * @return list of modules
   */
  List<MuleModule> getCategoryModules();

  /**
   * Register a composite handler for the namespace
   */
  public void registerCompositeHandler(String key, GroupModuleHandler<MuleModule> handler);

  /**
   * Obtain all the external contributions mapped by id
   *
   * @param serverDefinition server
   * @return external contribution mapped by id
   */
  Map<String, ExternalContributionMuleModule> getExternalContributionsMappedById(IServerDefinition serverDefinition);

  /**
   * Retrieve the namespace of the contributions
   *
   * @param serverDefinition Server
   * @return set of namespace
   */
  Set<Namespace> getExternalContributionsNamespaces(IServerDefinition serverDefinition);

  /**
   * An empty Optional means no external module with that name is known for the server, so callers
   * must handle absence.
   */
  Optional<ExternalContributionMuleModule> getExternalModule(IServerDefinition serverDefinition, String name);

  /**
   * Resolves by Maven coordinates, with the given repositories available to the lookup. Unlike the
   * by-name lookup, this returns the module directly rather than an Optional.
   */
  ExternalContributionMuleModule getExternalModule(IServerDefinition serverDefinition,
                                                   MavenDependency mavenDependency, List<Repository> repositories);

  /* Try to resolve available versions of the contributions */
  Map<String, Set<ExternalContributionMuleModule>> getAvailableVersions(List<ExternalContributionMuleModule> contributions,
                                                                        IServerDefinition serverDefinition);

  /**
   * Add a handler for the specified external contribution in case that is not already in the system
   *
   * @param serverDefinition the server
   * @param contribution     the contribution to get
   * @param handler          the handler to add in the same group as the contribution
   */
  void addHandlerIfAbsent(IServerDefinition serverDefinition, MavenDependency contribution,
                          IModuleHandler<ExternalContributionMuleModule> handler);
}
