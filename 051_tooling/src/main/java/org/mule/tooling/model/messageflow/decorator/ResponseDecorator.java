/*
 * Wraps a response node with the base container decorator behaviour unchanged.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.ResponseNode;

public class ResponseDecorator extends ContainerDecorator {

  public ResponseDecorator(ResponseNode entity) {
    super(entity);
  }

}
