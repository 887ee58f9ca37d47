// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import com.garletia.mule.debugger.commons.DebuggerConnection;
import com.garletia.mule.debugger.commons.DebuggerMessage;
import com.garletia.mule.debugger.dto.Breakpoint;
import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.MuleMessageInfoId;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.deployment.model.api.application.Application;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The runtime's debugger server, on loopback (when started with mule.debug.enable, at mule.debug.port). It opens
 * sessions, holds the breakpoints set for each application and lists them in its log, holds the exception
 * breakpoint and the schedulers started or stopped in the applications deployed, and evaluates a script with the
 * expression manager of the application it names (else of the one deployed). It runs no flows, so no event ever
 * pauses: resume, step, field updates and triggering a scheduler are refused.
 */
public class StandInDebuggerServer implements Closeable {

  private static final String RUNS_NO_FLOWS = "The runtime stand-in runs no flows: ";

  private final StandInDeploymentService deploymentService;
  private final ServerSocket serverSocket;
  private final Map<String, Set<Breakpoint>> breakpoints = new ConcurrentHashMap<>();
  private final Map<String, Boolean> schedulers = new ConcurrentHashMap<>();
  private volatile boolean exceptionBreakpoint;

  public StandInDebuggerServer(StandInDeploymentService deploymentService, int port) throws IOException {
    this.deploymentService = deploymentService;
    this.serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  public void start() {
    Thread acceptor = new Thread(this::accept, "mule-debugger-server");
    acceptor.setDaemon(true);
    acceptor.start();
    System.out.println("Mule debugger listening on " + serverSocket.getLocalSocketAddress());
  }

  private void accept() {
    while (!serverSocket.isClosed()) {
      try {
        Socket socket = serverSocket.accept();
        Thread session = new Thread(() -> serve(socket), "mule-debugger-session");
        session.setDaemon(true);
        session.start();
      } catch (IOException e) {
        // closed
      }
    }
  }

  private void serve(Socket socket) {
    try (DebuggerConnection connection = new DebuggerConnection(socket)) {
      if (!"connect".equals(connection.receive().getName())) {
        return;
      }
      connection.send(new DebuggerMessage("connected", 0));
      System.out.println("Debugger client connected from " + socket.getRemoteSocketAddress());
      while (true) {
        DebuggerMessage request = connection.receive();
        if ("exit".equals(request.getName())) {
          break;
        }
        DebuggerMessage answer;
        try {
          answer = answer(request);
        } catch (RemoteDebugException e) {
          answer = new DebuggerMessage("error", request.getRequestId(), e);
        }
        if (answer != null) {
          connection.send(answer);
        }
      }
    } catch (IOException e) {
      // the client left
    }
    System.out.println("Debugger client disconnected");
  }

  DebuggerMessage answer(DebuggerMessage request) throws RemoteDebugException {
    long id = request.getRequestId();
    switch (request.getName()) {
      case "addBreakpoints":
        for (Breakpoint breakpoint : request.<Breakpoint[]>getArgument(0)) {
          // Breakpoints are only stored per application and logged here; this stub runs no flows,
          // so none is ever hit, unlike a Mule runtime debugger, which pauses an event that
          // reaches one.
          breakpoints.computeIfAbsent(breakpoint.getApplicationName(), app -> new CopyOnWriteArraySet<>()).add(breakpoint);
        }
        logBreakpoints();
        return null;
      case "removeBreakpoints":
        for (Breakpoint breakpoint : request.<Breakpoint[]>getArgument(0)) {
          breakpoints.getOrDefault(breakpoint.getApplicationName(), Collections.emptySet()).remove(breakpoint);
        }
        logBreakpoints();
        return null;
      case "enableExceptionBreakpoint":
        exceptionBreakpoint = request.<Boolean>getArgument(0);
        System.out.println("Debugger: exception breakpoint " + (exceptionBreakpoint ? "enabled" : "disabled"));
        return null;
      case "executeScript":
        return new DebuggerMessage("scriptEvaluated", id, evaluate(request.getArgument(0), request.getArgument(1)));
      case "startScheduler":
      case "startPoll":
        setScheduler(request, true);
        return new DebuggerMessage(request.getName().equals("startPoll") ? "pollStarted" : "schedulerStarted", id);
      case "stopScheduler":
      case "stopPoll":
        setScheduler(request, false);
        return new DebuggerMessage(request.getName().equals("stopPoll") ? "pollStopped" : "schedulerStopped", id);
      case "triggerScheduler":
      case "triggerPoll":
        // Triggering always fails in this stub, which runs no flows, whereas a Mule runtime
        // debugger fires the scheduler's flow when asked.
        throw new RemoteDebugException(RUNS_NO_FLOWS + "flow " + request.getArgument(1) + " of "
            + request.getArgument(0) + " was not triggered");
      // No event ever pauses in this stub, so these four requests always fail, unlike a Mule
      // runtime debugger, where they act on an event paused at a breakpoint.
      case "resume":
      case "nextStep":
      case "runToProcessor":
      case "updateField":
        throw new RemoteDebugException(RUNS_NO_FLOWS + "no event is paused");
      default:
        throw new RemoteDebugException("Unknown debugger request: " + request.getName());
    }
  }

  private void logBreakpoints() {
    Map<String, Set<Breakpoint>> held = new TreeMap<>(breakpoints);
    held.forEach((app, set) -> System.out.println("Debugger: breakpoints of " + app + ": " + set));
  }

  /**
   * The scheduler of a flow, or of every flow of the application ("*"), of an application deployed.
   */
  private void setScheduler(DebuggerMessage request, boolean started) throws RemoteDebugException {
    String appName = request.getArgument(0);
    String flowName = request.getArgument(1);
    application(appName);
    String key = appName + "/" + (flowName == null || request.<Boolean>getArgument(2) ? "*" : flowName);
    schedulers.put(key, started);
    System.out.println("Debugger: scheduler " + key + (started ? " started" : " stopped"));
  }

  private ScriptResultInfo evaluate(String script, MuleMessageInfoId eventId) throws RemoteDebugException {
    Application application;
    if (eventId != null) {
      application = application(eventId.getAppName());
    } else {
      List<Application> deployed = deploymentService.getApplications();
      if (deployed.isEmpty()) {
        throw new RemoteDebugException("No application is deployed");
      }
      application = deployed.get(0);
    }
    String expression = script.trim();
    if (expression.startsWith("#[") && expression.endsWith("]")) {
      expression = expression.substring(2, expression.length() - 1);
    }
    ExpressionManager expressionManager = ((StandInArtifact) application).getRegistry()
        .<ExpressionManager>lookupByName("_muleExpressionManager")
        .orElseThrow(() -> new RemoteDebugException(application.getArtifactName() + " has no expression manager"));
    try {
      TypedValue<?> result = expressionManager.evaluate(expression);
      Object value = result.getValue();
      ObjectFieldDefinition definition =
          new ObjectFieldDefinition(script, value == null ? null : value.getClass().getName(), String.valueOf(value),
                                    Collections.emptyList(), 0, new FieldPath(expression), false, expression);
      return new ScriptResultInfo(definition, String.valueOf(result.getDataType().getMediaType()));
    } catch (RuntimeException e) {
      throw new RemoteDebugException(e.getMessage(),
                                     new ObjectFieldDefinition("exception", e.getClass().getName(), e.getMessage(),
                                                               Collections.emptyList(), 0, null, false, null));
    }
  }

  private Application application(String appName) throws RemoteDebugException {
    Application application = deploymentService.findApplication(appName);
    if (application == null) {
      throw new RemoteDebugException("No application " + appName + " is deployed; deployed: "
          + Arrays.toString(deploymentService.getApplications().stream().map(Application::getArtifactName).toArray()));
    }
    return application;
  }

  @Override
  public void close() throws IOException {
    serverSocket.close();
  }
}
