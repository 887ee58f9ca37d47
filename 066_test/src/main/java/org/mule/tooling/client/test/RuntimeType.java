package org.mule.tooling.client.test;

/**
 * Selects how before, startMuleRuntime and stopMuleRuntime manage the runtime.
 */
public enum RuntimeType {
  //Runtime is run as a standalone process controlled by the tests.
  REMOTE,
  //Runtime is started and operated embedded on the same JVM as the tests.
  EMBEDDED,
  //Runtime is not managed at all.
  NONE
}
