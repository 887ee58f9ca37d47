/*
 * Wraps a splitter node with the base entity decorator behaviour, adding nothing.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.SplitterNode;

public class SplitterDecorator extends EntityDecorator<SplitterNode> {

  public SplitterDecorator(SplitterNode entity) {
    super(entity);
  }

}
