// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.response.callback;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.dto.ScriptResultInfo;
import com.garletia.mule.debugger.exception.RemoteDebugException;

/**
 * A callback that ignores everything: callers override what they wait for.
 */
public class DefaultDebuggerResponseCallback implements IDebuggerResponseCallback {

  @Override
  public void onConnected() {}

  @Override
  public void onExit() {}

  @Override
  public void onMuleMessageArrived(MuleMessageInfo muleMessageInfo) {}

  @Override
  public void onExceptionThrown(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown) {}

  @Override
  public void onResume() {}

  @Override
  public void onNextStep() {}

  @Override
  public void onRunToProcessor() {}

  @Override
  public void onException(RemoteDebugException exception) {}

  @Override
  public void onScriptEvaluation(ScriptResultInfo info) {}

  @Override
  public void onScriptEvaluationException(RemoteDebugException exception) {}

  @Override
  public void onFieldUpdated(ObjectFieldDefinition updatedFieldDefinition) {}

  @Override
  public void onPollStart() {}

  @Override
  public void onPollStop() {}

  @Override
  public void onPollActionException(RemoteDebugException exception) {}

  @Override
  public void onSchedulerStart() {}

  @Override
  public void onSchedulerStop() {}
}
