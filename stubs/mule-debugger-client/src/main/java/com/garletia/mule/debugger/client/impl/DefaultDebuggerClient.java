// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.client.impl;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.commons.DebuggerConnection;
import com.garletia.mule.debugger.commons.DebuggerMessage;
import com.garletia.mule.debugger.dto.Breakpoint;
import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.MuleMessageInfoId;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.IDebuggerResponseCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

/**
 * The client end of the debugger protocol: {@link #start} connects and asks for a session, then one thread reads
 * what the runtime sends and hands it to the session's callback, or to the callback of the request it answers.
 */
class DefaultDebuggerClient implements IDebuggerClient {

  private static final int CONNECT_TIMEOUT_MILLIS = 5000;

  private final String host;
  private final int port;
  private final AtomicLong requestIds = new AtomicLong();
  private final Map<Long, PendingRequest> pending = new ConcurrentHashMap<>();
  private volatile DebuggerConnection connection;
  private volatile IDebuggerResponseCallback callback;

  DefaultDebuggerClient(String host, int port) {
    this.host = host;
    this.port = port;
  }

  @Override
  public void start(IDebuggerResponseCallback callback) throws IOException {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
      DebuggerConnection started = new DebuggerConnection(socket);
      started.send(new DebuggerMessage("connect", 0));
      DebuggerMessage answer = started.receive();
      if (!"connected".equals(answer.getName())) {
        throw new IOException("The runtime refused the debugger session: " + answer);
      }
      this.callback = callback;
      this.connection = started;
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    Thread reader = new Thread(this::read, "Debugger client " + host + ":" + port);
    reader.setDaemon(true);
    reader.start();
  }

  private void read() {
    callback.onConnected();
    try {
      while (true) {
        dispatch(connection.receive());
      }
    } catch (IOException e) {
      // the session is over
    } finally {
      closeQuietly();
      pending.clear();
      callback.onExit();
    }
  }

  private void dispatch(DebuggerMessage message) {
    PendingRequest request = pending.remove(message.getRequestId());
    switch (message.getName()) {
      case "messageArrived":
        callback.onMuleMessageArrived(message.getArgument(0));
        break;
      case "exceptionThrown":
        callback.onExceptionThrown(message.getArgument(0), message.getArgument(1));
        break;
      case "resumed":
        callback.onResume();
        break;
      case "nextStep":
        callback.onNextStep();
        break;
      case "runToProcessor":
        callback.onRunToProcessor();
        break;
      case "scriptEvaluated":
        request.callback.onScriptEvaluation(message.getArgument(0));
        break;
      case "fieldUpdated":
        request.callback.onFieldUpdated(message.getArgument(0));
        break;
      case "schedulerStarted":
        request.callback.onSchedulerStart();
        break;
      case "schedulerStopped":
        request.callback.onSchedulerStop();
        break;
      case "pollStarted":
        request.callback.onPollStart();
        break;
      case "pollStopped":
        request.callback.onPollStop();
        break;
      case "error":
        RemoteDebugException exception = message.getArgument(0);
        if (request != null) {
          request.onError.accept(request.callback, exception);
        } else {
          callback.onException(exception);
        }
        break;
      default:
        callback.onException(new RemoteDebugException("Unknown answer from the runtime: " + message.getName()));
    }
  }

  @Override
  public void exit() {
    send("exit", null);
    closeQuietly();
  }

  @Override
  public void disconnect() {
    closeQuietly();
  }

  private void closeQuietly() {
    DebuggerConnection current = connection;
    if (current != null) {
      try {
        current.close();
      } catch (IOException e) {
        // closed already
      }
    }
  }

  @Override
  public void addBreakpoints(Breakpoint[] breakpoints) {
    send("addBreakpoints", null, (Object) breakpoints);
  }

  @Override
  public void removeBreakpoints(Breakpoint[] breakpoints) {
    send("removeBreakpoints", null, (Object) breakpoints);
  }

  @Override
  public void enableExceptionBreakpoint(boolean enabled) {
    send("enableExceptionBreakpoint", null, enabled);
  }

  @Override
  public void resume(MuleMessageInfoId muleMessageInfoId) {
    send("resume", null, muleMessageInfoId);
  }

  @Override
  public void nextStep(MuleMessageInfoId muleMessageInfoId) {
    send("nextStep", null, muleMessageInfoId);
  }

  @Override
  public void runToProcessor(String path, MuleMessageInfoId muleMessageInfoId) {
    send("runToProcessor", null, path, muleMessageInfoId);
  }

  @Override
  public void executeScript(String script, MuleMessageInfoId muleMessageInfoId, IDebuggerResponseCallback callback) {
    send("executeScript", new PendingRequest(callback, IDebuggerResponseCallback::onScriptEvaluationException), script,
         muleMessageInfoId);
  }

  @Override
  public void updateField(FieldPath path, String expression, MuleMessageInfoId muleMessageInfoId,
                          IDebuggerResponseCallback callback) {
    send("updateField", new PendingRequest(callback, IDebuggerResponseCallback::onScriptEvaluationException), path,
         expression, muleMessageInfoId);
  }

  @Override
  public void startScheduler(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback) {
    send("startScheduler", new PendingRequest(callback, IDebuggerResponseCallback::onException), appName, flowName,
         allFlows);
  }

  @Override
  public void stopScheduler(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback) {
    send("stopScheduler", new PendingRequest(callback, IDebuggerResponseCallback::onException), appName, flowName,
         allFlows);
  }

  @Override
  public void triggerScheduler(String appName, String flowName, boolean allFlows) {
    send("triggerScheduler", null, appName, flowName, allFlows);
  }

  @Override
  public void startPoll(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback) {
    send("startPoll", new PendingRequest(callback, IDebuggerResponseCallback::onPollActionException), appName,
         flowName, allFlows);
  }

  @Override
  public void stopPoll(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback) {
    send("stopPoll", new PendingRequest(callback, IDebuggerResponseCallback::onPollActionException), appName,
         flowName, allFlows);
  }

  @Override
  public void triggerPoll(String appName, String flowName, boolean allFlows) {
    send("triggerPoll", null, appName, flowName, allFlows);
  }

  /**
   * Sends a request; one with its own callback gets an id its answer comes back with. A request that cannot be
   * sent fails on that callback (or the session's), unless the session is over.
   */
  private void send(String name, PendingRequest request, Object... arguments) {
    long id = request == null ? 0 : requestIds.incrementAndGet();
    if (request != null) {
      pending.put(id, request);
    }
    DebuggerConnection current = connection;
    try {
      if (current == null) {
        throw new IOException("The debugger client is not started");
      }
      current.send(new DebuggerMessage(name, id, arguments));
    } catch (IOException e) {
      pending.remove(id);
      if (current != null && current.isClosed()) {
        return;
      }
      RemoteDebugException exception = new RemoteDebugException("Could not send " + name + ": " + e.getMessage());
      if (request != null) {
        request.onError.accept(request.callback, exception);
      } else if (callback != null) {
        callback.onException(exception);
      }
    }
  }

  private static final class PendingRequest {

    final IDebuggerResponseCallback callback;
    final BiConsumer<IDebuggerResponseCallback, RemoteDebugException> onError;

    PendingRequest(IDebuggerResponseCallback callback,
                   BiConsumer<IDebuggerResponseCallback, RemoteDebugException> onError) {
      this.callback = callback;
      this.onError = onError;
    }
  }
}
