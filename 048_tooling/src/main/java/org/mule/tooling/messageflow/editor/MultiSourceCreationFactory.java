package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.MultiSourceDefinition;

/**
 * {@link CreationFactory} implementation used as a template for creating diagram elements
 */
public class MultiSourceCreationFactory implements CreationFactory {
  /**
   * The definition handed out unchanged by getNewObject.
   */
  private MultiSourceDefinition multiSource;

  /**
   * Creates a factory given a {@link MultiSourceDefinition}
   *
   * @param multiSource definition.
   */
  public MultiSourceCreationFactory(MultiSourceDefinition multiSource) {
    this.multiSource = multiSource;
  }

  /**
   * Gets the associated {@link MultiSourceDefinition}.
   *
   * @return multi source definition.
   */
  protected MultiSourceDefinition getMultiSourceDefinition() {
    // Same object as getNewObject, typed as the definition.
    return multiSource;
  }


  /**
   * Gets the associated {@link MultiSourceDefinition}.
   *
   * @return multi source definition.
   */
  public Object getNewObject() {
    // Returns the same definition on every call rather than a new instance, so all requests from
    // this factory share it.
    return multiSource;
  }

  /**
   * Gets the object type. In this case, the object type is a {@link MultiSourceDefinition}.
   *
   * @return the MultiSourceDefinition.class.
   */
  public Object getObjectType() {
    // The definition class, not the element created from it.
    return MultiSourceDefinition.class;
  }
}
