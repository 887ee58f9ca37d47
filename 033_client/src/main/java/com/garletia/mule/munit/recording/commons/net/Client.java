/*
 * Opens a socket to the given port on the loopback address and wraps it in a Connection that
 * shares the client's listener list. Listeners added or cleared later therefore affect objects
 * read afterwards. The close callback clears the field only while it still holds that same
 * connection, so closing an older connection leaves a newer one in place.
 */
package com.garletia.mule.munit.recording.commons.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to a recording server on this machine.
 */
public class Client {

  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private volatile Connection connection;

  public Client(Listener... listeners) {
    for (Listener listener : listeners) {
      this.listeners.add(listener);
    }
  }

  /**
   * Opens the connection to the server's port on the loopback address.
   */
  public void connect(int port) throws IOException {
    Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
    connection = new Connection(socket, listeners, closed -> {
      if (connection == closed) {
        connection = null;
      }
    });
  }

  public void close() {
    Connection current = connection;
    if (current != null) {
      current.close();
    }
  }

  public void clearListeners() {
    listeners.clear();
  }
}
