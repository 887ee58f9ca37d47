/*
 * Checked exception the connection factories throw when finding or attaching to a JVM fails,
 * optionally keeping the underlying cause.
 */
package com.garletia.mule.troubleshooting.client.connection;

public class JMXConnectionException extends Exception {

  private static final long serialVersionUID = 7941962374419280634L;

  public JMXConnectionException(String message) {
    super(message);
  }

  public JMXConnectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
