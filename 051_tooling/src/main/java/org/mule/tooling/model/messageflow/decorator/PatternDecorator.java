/*
 * Wraps a pattern node with the base entity decorator behaviour, adding nothing.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.model.messageflow.PatternNode;

public class PatternDecorator extends EntityDecorator<PatternNode> {

  public PatternDecorator(PatternNode entity) {
    super(entity);
  }

}
