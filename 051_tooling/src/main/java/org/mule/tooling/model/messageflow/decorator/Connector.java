/*
 * Holds an immutable link from a source decorator to a target decorator, along with its
 * ConnectorType. isResponseTerminator is true for exactly the four response-terminator types.
 */
package org.mule.tooling.model.messageflow.decorator;

import org.mule.tooling.core.utils.CoreUtils;

public class Connector {
  private final EntityDecorator<?> source;
  private final EntityDecorator<?> target;
  private final ConnectorType type;

  public Connector(EntityDecorator<?> source, EntityDecorator<?> target, ConnectorType type) {
    this.source = source;
    this.target = target;
    this.type = type;
  }

  public EntityDecorator<?> getSource() {
    return source;
  }

  public EntityDecorator<?> getTarget() {
    return target;
  }

  public ConnectorType getType() {
    return type;
  }

  public boolean isResponseTerminator() {
    return CoreUtils.equalsAny(type, ConnectorType.RESPONSE_TERMINATOR, ConnectorType.RESPONSE_TERMINATOR_2,
        ConnectorType.RESPONSE_TERMINATOR_3, ConnectorType.RESPONSE_TERMINATOR_4);
  }

}
