// Stand-in for outside code: org.mule.tck.junit4.rule.FreePortFinder, with the members its callers use.
package org.mule.tck.junit4.rule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ThreadLocalRandom;

/** Finds a port in [minPortNumber, maxPortNumber] that nothing listens on. */
public class FreePortFinder {

  private final int minPortNumber;
  private final int portRange;

  public FreePortFinder(int minPortNumber, int maxPortNumber) {
    this.minPortNumber = minPortNumber;
    this.portRange = maxPortNumber - minPortNumber + 1;
  }

  /** Tries the ports of the range once each, from a random start, and returns the first that can be bound. */
  public synchronized Integer find() {
    int offset = ThreadLocalRandom.current().nextInt(portRange);
    for (int i = 0; i < portRange; i++) {
      int port = minPortNumber + (offset + i) % portRange;
      if (isPortFree(port)) {
        return port;
      }
    }
    throw new IllegalStateException("No free port found in range " + minPortNumber + "-" + (minPortNumber + portRange - 1));
  }

  private boolean isPortFree(int port) {
    try (ServerSocket socket = new ServerSocket()) {
      socket.setReuseAddress(false);
      socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
