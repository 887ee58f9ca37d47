/*
 * Builds debuggers whose trace lines go to a DebugTrace under one fixed debug option. Whether
 * debugging is on is computed once, at construction, from the plugin id and option, and isEnabled
 * only reports that flag; newDebugger creates a debugger regardless.
 */
package org.mule.tooling.utils.value.impl;

import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.osgi.service.debug.DebugTrace;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.value.EvaluationDebugger;

public class TracerDebuggerFactory implements EvaluationDebugger.Factory {

  private final String debugOption;
  private final boolean enabled;
  private final Supplier<DebugTrace> tracer;

  private TracerDebuggerFactory(Supplier<DebugTrace> tracer, String pluginId, String debugOption) {
    this.debugOption = debugOption;
    this.enabled = UtilsPlugin.isDebugEnabled(pluginId, debugOption);
    this.tracer = tracer;
  }

  @Override
  public EvaluationDebugger newDebugger() {
    return SimpleEvaluationDebugger.newDebugger(this::trace);
  }

  private void trace(String output) {
    // The supplier is asked again for every line, and a null DebugTrace makes the line silently
    // dropped.
    Optional.ofNullable(tracer.get()).ifPresent(debugTrace -> trace(debugTrace, output));
  }

  private void trace(DebugTrace debugTracer, String output) {
    debugTracer.trace(debugOption, output);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  public static EvaluationDebugger.Factory create(Supplier<DebugTrace> tracer, String pluginId, String debugOption) {
    return new TracerDebuggerFactory(tracer, pluginId, debugOption);
  }
}
