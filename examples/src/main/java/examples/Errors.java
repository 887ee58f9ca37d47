package examples;

import org.mule.runtime.extension.api.exception.ModuleException;

/** How the examples print an error the code gives: its message (and error type, from a connector), then the message of each cause. */
final class Errors {

  private Errors() {}

  static String describe(Throwable error) {
    StringBuilder text = new StringBuilder(error.getClass().getSimpleName()).append(": ").append(error.getMessage());
    if (error instanceof ModuleException) {
      text.append(" [error type ").append(((ModuleException) error).getType()).append("]");
    }
    for (Throwable cause = error.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
      text.append("\n  caused by ").append(cause.getClass().getSimpleName()).append(": ").append(cause.getMessage());
    }
    return text.toString();
  }
}
