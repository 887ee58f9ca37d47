// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.client.impl;

import com.garletia.mule.debugger.client.IDebuggerClient;

/**
 * Makes clients of the debugger that a runtime serves at a host and port.
 */
public final class DebuggerClientFactory {

  private DebuggerClientFactory() {}

  public static IDebuggerClient create(String host, int port) {
    return new DefaultDebuggerClient(host, port);
  }
}
