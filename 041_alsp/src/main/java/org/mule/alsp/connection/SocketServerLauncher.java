/*
 * Opens a server socket on a free loopback port and hands out accepted client connections
 * asynchronously. start binds only once and records the chosen port. connect runs the blocking
 * accept on the common fork-join pool and completes with the socket, or with null if accept fails.
 * close marks the launcher stopped and closes the socket; after that, connect completes at once
 * with null. start must run before connect, since connect uses the socket it creates.
 */
package org.mule.alsp.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.mule.alsp.ALSPlugin;

public class SocketServerLauncher  {
  private static final Logger LOG = Logger.getLogger(SocketServerLauncher.class.getName());

  private int serverPort;
  private boolean stopServer = false;
  private ServerSocket serverSocket = null;

  public void start() {
    if(serverSocket != null) {
      return;
    }
    try {
      LOG.info("Starting socket server");
      // Port 0 lets the system pick any free port. Backlog 0 means the default queue length.
      // Binding to the loopback address admits only local connections.
      this.serverSocket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
      this.serverPort = serverSocket.getLocalPort();
      LOG.info("Started socket server");
    } catch (IOException e1) {
      // A port of 0 tells callers that no server is listening.
      serverPort = 0;
      LOG.severe(e1.getMessage());
      ALSPlugin.logError(e1);
    }
  }

  public void close() {
    stopServer = true;
    if(serverSocket != null) {
      try {
        serverSocket.close();
        this.serverSocket = null;
      } catch (IOException e) {
        LOG.severe(e.getMessage());
        ALSPlugin.logError(e);
      }
    }
  }

  public int getServerPort() {
    return serverPort;
  }

  public CompletableFuture<Socket> connect() {
    // Once stopped, an already completed future is returned, so no accept is started.
    if(stopServer) {
      CompletableFuture<Socket> future = new CompletableFuture<>();
      future.complete(null);
      return future;
    } else {
      return CompletableFuture.supplyAsync(() -> {
        try {
          LOG.info("Incoming connection request");
          // Blocks until a client connects. If close runs meanwhile, accept throws and the future
          // completes with null.
          Socket socket = serverSocket.accept();
          LOG.info("Connection accepted");
          return socket;
        } catch (IOException e) {
          LOG.severe(e.getMessage());
          ALSPlugin.logError(e);
          return null;
        }
      });
    }
  }
}
