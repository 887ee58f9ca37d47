package org.mule.tooling.core.module.internal;

import java.util.List;

import org.mule.tooling.core.module.MuleModule;

/**
 * Defines a module manager handler that enables organizing the handlers that are
 * associated to a particular module manager. This allows distinguishing where a
 * particular module belongs to and manage how that {@link IModuleHandler}
 * elements interacts with runtimes
 */
public interface IModuleHandler<T extends MuleModule> extends IOverrideHandler {

  /**
   * @return the list of modules contained by this handler
   */
  public List<T> getModules();

  /**
   * Group handlers put this id in their warnings and toString output.
   */
  public String getUniqueIdentifier();

}
