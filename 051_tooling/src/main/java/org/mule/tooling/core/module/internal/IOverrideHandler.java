package org.mule.tooling.core.module.internal;

import org.mule.tooling.model.module.NodeDefinition;

/**
 * Defines a module manager handler that enables registering when an operation
 * is override by the current manager handler. This means that for an specific
 * operation definition (identified by {@link NodeDefinition#getQName()}) it can
 * register from which other handler that definition has been overriden
 */
public interface IOverrideHandler {

  /**
   * from names the handler the definition was overridden from. GroupModuleHandler always throws
   * here.
   */
  public void registerModeOperationOverride(NodeDefinition nodeDefinition, String from);
}
