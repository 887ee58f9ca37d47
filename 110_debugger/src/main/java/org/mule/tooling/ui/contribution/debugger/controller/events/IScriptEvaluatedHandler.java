/*
 * Callback receiving the result info of an evaluated script.
 */
package org.mule.tooling.ui.contribution.debugger.controller.events;

import com.garletia.mule.debugger.dto.ScriptResultInfo;

import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IScriptEvaluatedHandler extends IEventHandler {

  void onScriptEvaluated(ScriptResultInfo scriptResultInfo);
}
