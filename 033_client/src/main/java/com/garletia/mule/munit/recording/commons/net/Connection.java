/*
 * Each instance owns one socket. The constructor sets up the output stream and starts a daemon
 * reader thread, which deserialises objects and hands each one to every listener, with this
 * connection so the listener can reply. The thread runs until the socket closes or a read fails,
 * then closes the connection. close shuts the socket and then runs the owner's callback; it can be
 * reached from a failed send, from the reader's finally block and from outside.
 */
package com.garletia.mule.munit.recording.commons.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One end of a socket: sends serialised objects and hands the objects read from it to the
 * listeners of its client or server.
 */
public class Connection implements Closeable {

  private static final Logger LOGGER = LoggerFactory.getLogger(Connection.class);

  private final Socket socket;
  private final ObjectOutputStream output;
  private final List<Listener> listeners;
  private final Consumer<Connection> onClose;

  Connection(Socket socket, List<Listener> listeners, Consumer<Connection> onClose) throws IOException {
    this.socket = socket;
    this.listeners = listeners;
    this.onClose = onClose;
    // ObjectOutputStream writes a stream header when it is built. Flushing it at once lets the
    // peer's ObjectInputStream constructor, which blocks until it reads that header, finish.
    this.output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    this.output.flush();
    Thread reader = new Thread(this::read, "recording-connection-" + socket.getPort());
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Writes the object; a failure is logged and closes the connection, since the peer is gone.
   */
  public synchronized void send(Object object) {
    try {
      output.writeObject(object);
      // reset clears the stream's table of objects already written. An object sent again with
      // changed state is then written in full rather than as a back-reference to its first copy,
      // and the table does not keep growing.
      output.reset();
      output.flush();
    } catch (IOException e) {
      LOGGER.warn("Could not send to {}, closing the connection", socket.getRemoteSocketAddress(), e);
      close();
    }
  }

  private void read() {
    try (ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))) {
      while (!socket.isClosed()) {
        Object object = input.readObject();
        for (Listener listener : listeners) {
          listener.received(this, object);
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      // A closed socket means the connection was closed on purpose, so the exception that ends the
      // read is expected and not logged.
      if (!socket.isClosed()) {
        LOGGER.debug("Connection to {} ended", socket.getRemoteSocketAddress(), e);
      }
    } finally {
      close();
    }
  }

  @Override
  public void close() {
    try {
      socket.close();
    } catch (IOException e) {
      LOGGER.debug("Error closing the connection", e);
    }
    onClose.accept(this);
  }
}
