package org.mule.tooling.core.m2.internal;

import org.mule.tooling.core.MuleCorePlugin;

/**
 * Logging of the Maven internals: to the plug-in log while the plug-in runs, else to standard error.
 */
final class MavenCoreLog {

  private MavenCoreLog() {
  }

  static void error(String message, Throwable exception) {
    if (MuleCorePlugin.getContext() != null) {
      MuleCorePlugin.logError(message, exception);
    } else {
      System.err.println(message + ": " + exception);
    }
  }

  static void debug(String message) {
    if (Boolean.getBoolean("org.mule.tooling.core.m2.debug")) {
      System.out.println(message);
    }
  }
}
