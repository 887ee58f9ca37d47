/*
 * Holds the stop timeout in milliseconds, read once at class load from a system property with a
 * default of 10000; a non-numeric value makes class initialization fail.
 */
package org.mule.tooling.core.background;

public class ExecutionSchedulerConfiguration {

  private static final String PROP_STOP_TIMEOUT = "org.mule.tooling.core.background.stoptimeout.in.millis";

  public static final int STOP_TIME_OUT_IN_MILLIS =
      Integer.parseInt(System.getProperty(PROP_STOP_TIMEOUT, "10000"));

  private ExecutionSchedulerConfiguration() {
    throw new IllegalAccessError("Not meant to be instantiated");
  }

}
