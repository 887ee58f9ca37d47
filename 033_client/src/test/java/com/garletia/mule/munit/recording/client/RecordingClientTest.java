/*
 * Starts a real Server on a free port with a listener that queues every object it receives as a
 * Container. It then connects a RecordingClient whose callback accepts checks only for the flow
 * "wanted" and throws from after. The test checks that the client answers a CHECK with YES or NO,
 * carrying the request's id, and turns a callback failure into an ERROR that holds the exception's
 * message. A second test expects connect to return false when nothing listens on the port.
 */
package com.garletia.mule.munit.recording.client;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.munit.recording.commons.net.Listener;
import com.garletia.mule.munit.recording.commons.net.Server;
import com.garletia.mule.munit.recording.commons.wrappers.Container;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class RecordingClientTest {

  /**
   * The port is taken by binding port 0 and is released before being returned, so the server can
   * bind it afterwards.
   */
  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  @Test
  void answersChecksFromItsCallbackAndReportsFailuresAsErrors() throws Exception {
    int port = freePort();
    BlockingQueue<Container> replies = new LinkedBlockingQueue<>();
    Server server = new Server(new Listener[] {(connection, object) -> replies.add((Container) object)});
    server.connect(port);
    RecordingClient client = new RecordingClient(port, new IRecordingCallback() {

      @Override
      public boolean process(Container container) {
        return "wanted".equals(container.get(Container.Key.FLOW));
      }

      @Override
      public void after(Container container) {
        throw new IllegalStateException("callback failed");
      }
    });
    try {
      assertTrue(client.connect());
      Container check = new Container(Container.Type.CHECK, new Container.Entry(Container.Key.FLOW, "wanted"));
      Container reply = null;
      // the server takes the client on its own thread: send until it has it
      for (int i = 0; i < 50 && reply == null; i++) {
        server.send(check);
        // Each poll waits 100 ms, so the loop gives the server about five seconds to accept the
        // client.
        reply = replies.poll(100, MILLISECONDS);
      }
      assertNotNull(reply);
      assertEquals(Container.Type.YES, reply.type());
      assertEquals(check.id(), reply.id());
      // Clearing the queue keeps any later answers to the retried checks out of the polls below.
      replies.clear();

      server.send(new Container(Container.Type.CHECK, new Container.Entry(Container.Key.FLOW, "other")));
      // The flow is "other", not "wanted", so the callback returns false and the reply is NO.
      assertEquals(Container.Type.NO, replies.poll(5000, MILLISECONDS).type());

      Container after = new Container(Container.Type.AFTER);
      server.send(after);
      Container error = replies.poll(5000, MILLISECONDS);
      assertEquals(Container.Type.ERROR, error.type());
      assertEquals(after.id(), error.id());
      assertTrue(String.valueOf(error.get(Container.Key.MESSAGE)).contains("callback failed"));
    } finally {
      // The client is disconnected and disposed before the server closes.
      client.disconnect();
      client.dispose();
      server.close();
    }
  }

  @Test
  void connectWithoutServerFails() throws Exception {
    assertFalse(new RecordingClient(freePort(), new IRecordingCallback() {}).connect());
  }
}
