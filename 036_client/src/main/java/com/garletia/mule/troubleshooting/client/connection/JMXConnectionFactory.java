/*
 * Produces a ready JMXConnection, or fails with JMXConnectionException.
 */
package com.garletia.mule.troubleshooting.client.connection;

public interface JMXConnectionFactory {

  JMXConnection connect() throws JMXConnectionException;
}
