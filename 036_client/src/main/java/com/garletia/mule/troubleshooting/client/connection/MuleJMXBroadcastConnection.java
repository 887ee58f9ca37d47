/*
 * Fans one JMX operation out to every wrapped connection, collects the answers, and closes the
 * connections together.
 */
package com.garletia.mule.troubleshooting.client.connection;

import com.garletia.mule.troubleshooting.client.JmxOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuleJMXBroadcastConnection implements JMXConnection {

  private final List<? extends JMXConnection> connections;

  public MuleJMXBroadcastConnection(List<? extends JMXConnection> connections) {
    this.connections = connections;
  }

  @Override
  public Object invoke(String methodName, Object[] parameters, String[] parametersSig)
      throws IOException, JmxOperationException {
    // The result is a List with one entry per connection, in list order; an exception from any
    // connection propagates and drops the results gathered so far.
    List<Object> result = new ArrayList<>(connections.size());
    for (JMXConnection connection : connections) {
      result.add(connection.invoke(methodName, parameters, parametersSig));
    }

    return result;
  }

  @Override
  public void close() throws Exception {
    for (JMXConnection connection : connections) {
      connection.close();
    }
  }
}
