// Stand-in for outside code: the Eclipse LSP client (lsp4e), the logging preference keys.
package org.eclipse.lsp4e;

public final class LoggingStreamConnectionProviderProxy {

  private LoggingStreamConnectionProviderProxy() {
  }

  /** The preference (in the plug-in's store) that logs a server's messages to the console. */
  public static String lsToConsoleLoggingId(String serverId) {
    return serverId + ".console.logging.enabled";
  }
}
