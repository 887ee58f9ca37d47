package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.ContainerDefinition;

/**
 * {@link CreationFactory} implementation used as a template for creating diagram elements
 */
public class ContainerCreationFactory implements CreationFactory {
  /**
   * The definition handed out unchanged by getNewObject.
   */
  private ContainerDefinition pattern;

  /**
   * Creates a factory given a {@link ContainerDefinition} pattern.
   *
   * @param pattern
   */
  public ContainerCreationFactory(ContainerDefinition pattern) {
    this.pattern = pattern;
  }

  /**
   * Gets the associated flow pattern.
   *
   * @return the flow pattern definition.
   */
  public ContainerDefinition getContainerDefinition() {
    return pattern;
  }

  /**
   * Gets the associated flow pattern.
   *
   * @return the flow pattern definition.
   */
  public Object getNewObject() {
    // Returns the same definition on every call, so all creation requests from this factory share
    // one object.
    return pattern;
  }

  /**
   * Gets the object type. In this case, the object type is a {@link ContainerDefinition}.
   *
   * @return the ContainerDefinition.class
   */
  public Object getObjectType() {
    // The definition class, not the element built from it.
    return ContainerDefinition.class;
  }
}
