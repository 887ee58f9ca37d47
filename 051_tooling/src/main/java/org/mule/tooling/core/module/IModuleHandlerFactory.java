package org.mule.tooling.core.module;

import java.util.List;
import java.util.Optional;

import org.mule.tooling.core.m2.Repository;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.module.internal.IModuleHandler;

/**
 * Implementations may decline a module by returning an empty Optional, so callers need a fallback
 * instead of expecting a handler for every name.
 */
public interface IModuleHandlerFactory<T extends MuleModule> {

  /**
   * Create a module handler for the specified module name if possible
   *
   * @param moduleName the module name
   * @return the module handler or absent in case the module name was not possible to handle
   */
  Optional<IModuleHandler<T>> createHandlerFor(String moduleName, MavenDependency mavenDependency,
                                               List<Repository> additionalUrl);

}
