package com.garletia.mule.munit.recording.client;

import com.garletia.mule.munit.recording.commons.net.Client;
import com.garletia.mule.munit.recording.commons.net.Connection;
import com.garletia.mule.munit.recording.commons.net.Listener;
import com.garletia.mule.munit.recording.commons.wrappers.Container;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to a recording server on a given port.
 * <p>
 * The client answers the server's checks with the result of the callback. It also has callbacks
 * to be executed when the scope is about to start running and when the scope has finished, so
 * clients can allocate and release any resources as needed.
 *
 */
public class RecordingClient implements Listener {

  private static final transient Logger LOGGER = LoggerFactory.getLogger(RecordingClient.class);

  /**
   * The callback being invoked as different events are going down the recording pipeline.
   */
  private final IRecordingCallback callback;

  /**
   * The port the client uses to communicate with the server.
   */
  private final int port;

  /**
   * The impl of actually connecting to the server.
   */
  private Client client;

  /**
   * Default constructor.
   *
   * @param port The port the client will connect to the server in.
   * @param callback The callback to be invoked.
   */
  public RecordingClient(int port, @NotNull IRecordingCallback callback) {
    this.callback = Objects.requireNonNull(callback, "The callback may not be null");
    this.port = port;
    // The client reports received objects back to this instance. received is synchronized, so
    // callback invocations on one client never overlap.
    client = new Client(new Listener.ThreadedListener(this));
  }

  /**
   * Connects the client to a server running on a given port.
   *
   * @return <code>true</code> if the client was connected successfully.
   */
  public boolean connect() {
    try {
      client.connect(this.port);
      return true;
    } catch (IOException | IllegalArgumentException cause) {
      // A refused connection is expected when no server is running, so only other failures are
      // logged. The client is closed and false is returned either way.
      if (!cause.getMessage().contains("Connection refused")) {
        LOGGER.error("Unable to connect to the recording server", cause);
      }
      client.close();
      return false;
    }
  }

  // Containers of an unhandled type fall through and are reported as unexpected.
  @Override
  public synchronized void received(Connection connection, Object object) {
    if (object instanceof Container) {
      Container container = (Container) object;
      try {
        switch (container.type()) {
          case CHECK: {
            // The reply echoes the request id, so the server can pair each YES or NO with its
            // CHECK.
            connection.send(new Container(this.callback.process(container)
                ? Container.Type.YES
                : Container.Type.NO, container.id()));
            return;
          }
          case BEFORE: {
            this.callback.before(container);
            connection.send(new Container(Container.Type.OK, container.id()));
            return;
          }
          case AFTER: {
            this.callback.after(container);
            connection.send(new Container(Container.Type.OK, container.id()));
            return;
          }
          // OK is an acknowledgement from the server and gets no reply.
          case OK: {
            return;
          }
          case ERROR: {
            // A server ERROR is logged and handed to the callback, but no reply is sent.
            LOGGER.error(String.format("Received an ERROR response: %s", container.get(Container.Key.MESSAGE)));
            this.callback.error(container);
            return;
          }
          default: {
            break;
          }
        }
      } catch (Exception cause) {
        // Any exception from a callback or from send becomes an ERROR reply with the same id. The
        // full stack trace goes in its MESSAGE entry.
        final StringWriter stringWriter = new StringWriter();
        cause.printStackTrace(new PrintWriter(stringWriter));
        final String stackTrace = stringWriter.toString();
        final String message =
            String.format("There was a problem processing the container: %s", stackTrace);
        LOGGER.error(message);
        connection.send(new Container(Container.Type.ERROR, container.id(),
            new Container.Entry(Container.Key.MESSAGE, message)));
        return;
      }
    }
    // The object may not be a Container, so this ERROR reply carries no id.
    LOGGER.error(String.format("Received an unexpected object from the server: '%s'", object));
    connection.send(new Container(Container.Type.ERROR, new Container.Entry(Container.Key.MESSAGE,
        String.format("Unexpected: '%s'", object))));
  }

  /**
   * Disconnects the client from the server.
   *
   * @return <code>true</code> if the client was disconnected successfully.
   */
  public boolean disconnect() {
    client.close();
    return true;
  }

  /**
   * Cleans up any remaining reference to cached or factory objects.
   *
   * @return <code>true</code> if the client was disposed successfully.
   */
  public boolean dispose() {
    // After this, client is null, so connect and disconnect must not be called again.
    client.clearListeners();
    client = null;
    return true;
  }

}
