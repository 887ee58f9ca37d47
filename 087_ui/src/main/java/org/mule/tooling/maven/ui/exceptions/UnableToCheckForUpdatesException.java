/*
 * A checked exception type that carries no message or extra data.
 */
package org.mule.tooling.maven.ui.exceptions;

public class UnableToCheckForUpdatesException extends Exception {
  private static final long serialVersionUID = 1L;

}
