/*
 * One or several JMX targets behind a single invoke-by-name-and-signature call, which callers
 * close when done.
 */
package com.garletia.mule.troubleshooting.client.connection;

import com.garletia.mule.troubleshooting.client.JmxOperationException;

import java.io.IOException;

public interface JMXConnection extends AutoCloseable {

  Object invoke(String methodName, Object[] parameters, String[] parametersSig)
      throws IOException, JmxOperationException;
}
