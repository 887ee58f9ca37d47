package org.mule.tooling.core.utils;

/**
 * Loading the extension model of a plug-in failed.
 */
public class ExtensionModelLoadException extends Exception {

  private static final long serialVersionUID = 1L;

  public ExtensionModelLoadException(String message, Throwable cause) {
    super(message, cause);
  }
}
