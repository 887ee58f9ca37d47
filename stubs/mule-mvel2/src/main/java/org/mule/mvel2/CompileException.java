// Stand-in for outside code: org.mule.mvel2.CompileException, the runtime's renamed MVEL compile error.
package org.mule.mvel2;

/** An expression that does not compile; the message says why. */
public class CompileException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CompileException(String message, Throwable cause) {
    super(message, cause);
  }
}
