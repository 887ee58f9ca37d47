package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;

/**
 * A bend of a response connector, placed by the subclass from the connection's anchors and the flow's response line.
 */
public abstract class ResponseTruncatorBendpoint implements Bendpoint {

  private final Connection connection;

  public ResponseTruncatorBendpoint(Connection connection) {
    this.connection = connection;
  }

  protected Connection getConnection() {
    return connection;
  }
}
