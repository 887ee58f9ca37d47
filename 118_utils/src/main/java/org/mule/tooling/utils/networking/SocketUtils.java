/*
 * Probes local TCP ports by binding a ServerSocket and closing it straight away.
 */
package org.mule.tooling.utils.networking;

import java.io.IOException;
import java.net.ServerSocket;

public class SocketUtils {

  private SocketUtils() {

  }

  public static int findFreePort() {
    // Port 0 asks the OS to choose any free port, and the port it picked is read back before the
    // socket closes.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (IOException e) {
      // -1 means no socket could be bound at all.
      return -1;
    }
  }

  public static boolean isPortAvailable(int port) {
    try (ServerSocket socket = new ServerSocket(port)) {
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
