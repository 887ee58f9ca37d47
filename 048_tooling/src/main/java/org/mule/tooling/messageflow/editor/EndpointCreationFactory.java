package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.EndpointDefinition;

/**
 * {@link CreationFactory} implementation used as a template for creating diagram elements
 */
public class EndpointCreationFactory implements CreationFactory {

  /**
   * The definition handed out unchanged by getNewObject.
   */
  private EndpointDefinition endpoint;

  /**
   * Creates a factory given a {@link EndpointDefinition}.
   *
   * @param endpoint
   */
  public EndpointCreationFactory(EndpointDefinition endpoint) {
    this.endpoint = endpoint;
  }

  /**
   * Gets the associated EndpointDefinition.
   *
   * @return the EndpointDefinition.
   */
  public EndpointDefinition getEndpointDefinition() {
    return endpoint;
  }

  /**
   * Gets the associated EndpointDefinition.
   *
   * @return the EndpointDefinition.
   */
  public Object getNewObject() {
    // Returns the same definition on every call rather than a new instance.
    return endpoint;
  }

  /**
   * Gets the object type. In this case, the object type is a {@link EndpointDefinition}.
   *
   * @return the EndpointDefinition.class.
   */
  public Object getObjectType() {
    // The definition class, not the element built from it.
    return EndpointDefinition.class;
  }
}
