// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.client;

import com.garletia.mule.debugger.dto.Breakpoint;
import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.MuleMessageInfoId;
import com.garletia.mule.debugger.response.callback.IDebuggerResponseCallback;

import java.io.IOException;

/**
 * A debugger session with a runtime. Requests are sent at once; what the runtime answers comes on the callbacks.
 */
public interface IDebuggerClient {

  /**
   * Connects and opens the session; its events come on the callback.
   *
   * @throws IOException when the runtime cannot be reached or refuses the session
   */
  void start(IDebuggerResponseCallback callback) throws IOException;

  /**
   * Ends the session: the runtime lets paused events go on.
   */
  void exit();

  /**
   * Drops the connection.
   */
  void disconnect();

  void addBreakpoints(Breakpoint[] breakpoints);

  void removeBreakpoints(Breakpoint[] breakpoints);

  void enableExceptionBreakpoint(boolean enabled);

  void resume(MuleMessageInfoId muleMessageInfoId);

  void nextStep(MuleMessageInfoId muleMessageInfoId);

  void runToProcessor(String path, MuleMessageInfoId muleMessageInfoId);

  void executeScript(String script, MuleMessageInfoId muleMessageInfoId, IDebuggerResponseCallback callback);

  void updateField(FieldPath path, String expression, MuleMessageInfoId muleMessageInfoId,
                   IDebuggerResponseCallback callback);

  void startScheduler(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback);

  void stopScheduler(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback);

  void triggerScheduler(String appName, String flowName, boolean allFlows);

  void startPoll(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback);

  void stopPoll(String appName, String flowName, boolean allFlows, IDebuggerResponseCallback callback);

  void triggerPoll(String appName, String flowName, boolean allFlows);
}
