/*
 * Unchecked exception for a component that could not be obtained from the context; its stack trace
 * is recorded only when a system property enables it.
 */
package org.mule.tooling.core;

public class ComponentNotAvailableInContext extends RuntimeException {

  private static final long serialVersionUID = 1L;
  /**
   * Read once when the class loads, so changing the property later has no effect.
   */
  private static final boolean PRINT_TRACE = Boolean.getBoolean("org.mule.tooling.print.component.unavailable.stacktrace");

  public ComponentNotAvailableInContext(Class<?> clazz) {
    super(String.format("Component [%s] was not available.", clazz.getName()), null, true, PRINT_TRACE);
  }

  public ComponentNotAvailableInContext(String message) {
    super(message, null, true, PRINT_TRACE);
  }

  public ComponentNotAvailableInContext(String message, Throwable cause) {
    super(message, cause, true, PRINT_TRACE);
  }

}
