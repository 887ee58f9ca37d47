// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.response.callback;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;

/**
 * What the runtime tells a debugger client: the session's state and events on the one given to
 * {@code start}, each request's answer on the one given with the request.
 */
public interface IDebuggerResponseCallback {

  void onConnected();

  /**
   * The session ended: the client left, or the runtime closed the connection.
   */
  void onExit();

  void onMuleMessageArrived(MuleMessageInfo muleMessageInfo);

  void onExceptionThrown(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown);

  void onResume();

  void onNextStep();

  void onRunToProcessor();

  void onException(RemoteDebugException exception);

  void onScriptEvaluation(ScriptResultInfo info);

  void onScriptEvaluationException(RemoteDebugException exception);

  void onFieldUpdated(ObjectFieldDefinition updatedFieldDefinition);

  void onPollStart();

  void onPollStop();

  void onPollActionException(RemoteDebugException exception);

  void onSchedulerStart();

  void onSchedulerStop();
}
