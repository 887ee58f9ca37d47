package org.mule.tooling.icons;

/**
 * Thrown when an icon can't be rendered to its PNG file.
 */
public class IconGenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  public IconGenerationException(String message, Throwable cause) {
    super(message, cause);
  }
}
