// Stand-in for outside code: org.mule.runtime.api.exception.ExceptionHelper, with the members its callers use.
package org.mule.runtime.api.exception;

/** Helpers over exception chains. */
public class ExceptionHelper {

  /** The deepest cause of the exception (the exception itself when it has none). */
  public static Throwable getRootException(Throwable throwable) {
    Throwable root = throwable;
    while (root.getCause() != null && root.getCause() != root) {
      root = root.getCause();
    }
    return root;
  }
}
