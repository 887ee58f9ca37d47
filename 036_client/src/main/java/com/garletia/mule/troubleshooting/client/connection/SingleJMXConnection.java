/*
 * Adapts one JMXConnector to JMXConnection: each invoke builds a fresh InvokeMBeanCommand, runs it
 * against the connector's MBeanServerConnection and returns the command's result, while close
 * closes the connector.
 */
package com.garletia.mule.troubleshooting.client.connection;

import com.garletia.mule.troubleshooting.client.JmxOperationException;
import com.garletia.mule.troubleshooting.client.InvokeMBeanCommand;

import java.io.IOException;

import javax.management.remote.JMXConnector;

public class SingleJMXConnection implements JMXConnection {

  private final JMXConnector delegate;

  public SingleJMXConnection(JMXConnector delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object invoke(String methodName, Object[] parameters, String[] parametersSig)
      throws IOException, JmxOperationException {
    InvokeMBeanCommand command = new InvokeMBeanCommand(methodName, parameters, parametersSig);
    // getMBeanServerConnection can throw IOException, which passes straight to the caller.
    command.execute(delegate.getMBeanServerConnection());
    return command.getResult();
  }

  @Override
  public void close() throws Exception {
    delegate.close();
  }
}
