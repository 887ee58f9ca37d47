/*
 * Binds a server socket on the loopback address and runs a daemon acceptor thread. That thread
 * wraps each accepted socket in a Connection which shares this server's listener list and removes
 * itself from connections when it closes. send writes to whatever connections are in the list at
 * that moment, so it reaches nobody before connect or before any client has been accepted.
 * CopyOnWriteArrayList lets send and close iterate while accept adds and closing connections
 * remove.
 */
package com.garletia.mule.munit.recording.commons.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts recording clients on a port of the loopback address and sends each object to all of
 * them.
 */
public class Server {

  private static final Logger LOGGER = LoggerFactory.getLogger(Server.class);

  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final List<Connection> connections = new CopyOnWriteArrayList<>();
  private ServerSocket serverSocket;

  public Server(Listener[] listeners) {
    for (Listener listener : listeners) {
      this.listeners.add(listener);
    }
  }

  /**
   * Binds the port (0 takes a free one) and starts accepting clients.
   */
  public void connect(int port) throws IOException {
    // The backlog of 50 bounds the clients waiting to be accepted.
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(this::accept, "recording-server-" + serverSocket.getLocalPort());
    acceptor.setDaemon(true);
    acceptor.start();
  }

  private void accept() {
    // The acceptor keeps its own reference to the socket it was started for.
    ServerSocket socket = serverSocket;
    while (!socket.isClosed()) {
      try {
        Socket client = socket.accept();
        connections.add(new Connection(client, listeners, connections::remove));
      } catch (IOException e) {
        // Once close has shut the socket, accept throws and the loop ends quietly. Any other
        // failure is logged and accepting continues.
        if (!socket.isClosed()) {
          LOGGER.warn("Could not accept a recording client", e);
        }
      }
    }
  }

  /**
   * Sends the object to every connected client.
   */
  public void send(Object object) {
    for (Connection connection : connections) {
      connection.send(object);
    }
  }

  public void close() {
    try {
      if (serverSocket != null) {
        serverSocket.close();
      }
    } catch (IOException e) {
      LOGGER.debug("Error closing the server socket", e);
    }
    for (Connection connection : connections) {
      connection.close();
    }
  }

  public void clearListeners() {
    listeners.clear();
  }
}
