/*
 * Base for handlers that only aggregate other handlers. Children are added in order through
 * addHandler, and getModules returns a new list holding each child's modules in that order, so
 * nested groups are flattened.
 */
package org.mule.tooling.core.module.internal;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.module.MuleModule;
import org.mule.tooling.model.module.NodeDefinition;

public abstract class GroupModuleHandler<T extends MuleModule> implements IModuleHandler<T> {

  private List<IModuleHandler<T>> handlers = new ArrayList<IModuleHandler<T>>();
  private String uniqueIdentifier;

  public GroupModuleHandler(String uniqueIdentifier) {
    this.uniqueIdentifier = uniqueIdentifier;
  }

  /**
   * Always throws, wrapping an IllegalAccessException, so overrides must be registered on a
   * non-group handler.
   */
  @Override
  public void registerModeOperationOverride(NodeDefinition nodeDefinition, String from) {
    throw new RuntimeException(new IllegalAccessException("Group handlers shouldn't have the need to register overrides"));
  }
  
  @Override
  public List<T> getModules() {
    List<T> result = new ArrayList<T>();
    for (IModuleHandler<T> singleModuleHandler : this.getHandlers()) {
      result.addAll(singleModuleHandler.getModules());
    }
    return result;
  }

  @Override
  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  protected void addHandler(IModuleHandler<T> handler) {
    this.handlers.add(handler);
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<IModuleHandler<T>> getHandlers() {
    return this.handlers;
  }
}
