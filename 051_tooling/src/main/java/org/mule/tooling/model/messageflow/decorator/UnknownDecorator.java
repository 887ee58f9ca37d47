/*
 * Wraps a node of unknown type with the base entity decorator behaviour.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.UnknownNode;

public class UnknownDecorator extends EntityDecorator<UnknownNode> {

  public UnknownDecorator(UnknownNode entity) {
    super(entity);
  }
}
