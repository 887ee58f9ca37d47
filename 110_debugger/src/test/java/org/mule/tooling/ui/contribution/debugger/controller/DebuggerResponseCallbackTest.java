/*
 * End-to-end test of a debugger session. It starts a debugger server and runs a real client with a
 * DebuggerResponseCallback. It checks that CONNECTED waits for the client to be announced, that a
 * breakpoint added on CONNECTED reaches the runtime, and that exit fires DISCONNECTED.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.client.impl.DebuggerClientFactory;
import com.garletia.mule.debugger.dto.Breakpoint;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.mule.runtime.standin.StandInDebuggerServer;
import org.mule.runtime.standin.StandInDeploymentService;
import org.mule.tooling.ui.contribution.debugger.controller.events.ClientInitializedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * A debugger session with the runtime's debugger server, as the connect action opens it: the client started with the
 * session's callback, then handed on on the debugger's bus.
 */
class DebuggerResponseCallbackTest {

  @Test
  void connectedFiresOnceTheClientIsHandedOnAndBreakpointsReachTheRuntime() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream runtimeLog = new ByteArrayOutputStream();
    // Output printed during the test lands in runtimeLog, which the test searches for the
    // breakpoint line; the finally block restores the old stream.
    System.setOut(new PrintStream(runtimeLog, true));
    // Port 0 is passed and the real port is read back through getPort; try-with-resources closes
    // the server.
    try (StandInDebuggerServer server = new StandInDebuggerServer(new StandInDeploymentService(), 0)) {
      server.start();
      EventBus bus = new EventBus();
      CountDownLatch connected = new CountDownLatch(1);
      CountDownLatch disconnected = new CountDownLatch(1);
      IDebuggerClient client = DebuggerClientFactory.create("localhost", server.getPort());
      bus.registerListener(DebuggerEventTypes.CONNECTED, (IDebuggerConnectedHandler) () -> {
        // The breakpoint is sent from the CONNECTED handler, so its reaching the runtime shows
        // that the handler ran with a working client.
        client.addBreakpoints(new Breakpoint[] {new BreakpointDefinition("app", "app.xml", "/flow/processors/0").toBreakpoint()});
        connected.countDown();
      });
      bus.registerListener(DebuggerEventTypes.DISCONNECTED, (IDebuggerDisconnectedHandler) disconnected::countDown);

      client.start(new DebuggerResponseCallback(bus));
      // Half a second with no CONNECTED shows that onConnected is held by the latch, not by the
      // connection itself.
      assertFalse(connected.await(500, TimeUnit.MILLISECONDS), "connected before the client was handed on");
      bus.fireEvent(new ClientInitializedEvent(client));
      assertTrue(connected.await(5, TimeUnit.SECONDS));

      long end = System.currentTimeMillis() + 5000;
      // Polls every 50 ms for up to 5 seconds because the breakpoint line may be printed after the
      // call returns; on failure the assertion prints the whole log.
      while (!runtimeLog.toString().contains("Debugger: breakpoints of app: [") && System.currentTimeMillis() < end) {
        Thread.sleep(50);
      }
      assertTrue(runtimeLog.toString().contains("/flow/processors/0"), runtimeLog.toString());

      client.exit();
      assertTrue(disconnected.await(5, TimeUnit.SECONDS));
    } finally {
      System.setOut(out);
    }
  }
}
