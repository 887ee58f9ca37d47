/*
 * Holds the debugger's event bus keys as constants, one per event kind. The generic parameter of
 * each constant is the handler interface that a listener registered under that key must implement.
 * For example, MuleBreakpointsController registers an IDebuggerMuteBreakpoints lambda under
 * MUTE_BREAKPOINTS and removes it again under the same key. The class is only a namespace for
 * these constants.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import org.mule.tooling.ui.contribution.debugger.controller.events.IClientInitializedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerErrorHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerExceptionHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerLaunchedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerMuteBreakpoints;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerNextStepHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerRunToProcessorHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IFieldUpdatedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.INewMuleMessageArrivedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IScriptEvaluatedHandler;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.exception.IllegalCreationException;

public class DebuggerEventTypes {

  /**
   * Throws rather than staying empty, so even a reflective call to this private constructor cannot
   * produce an instance.
   */
  private DebuggerEventTypes() {
    throw new IllegalCreationException();
  }

  /**
   * Each id string matches its constant's name. A publisher and its listeners must use the same
   * constant for the event to reach its handlers.
   */
  public static final EventType<INewMuleMessageArrivedHandler> MULE_MESSAGE_ARRIVED = EventType.id("MULE_MESSAGE_ARRIVED");
  public static final EventType<IDebuggerMuteBreakpoints> MUTE_BREAKPOINTS = EventType.id("MUTE_BREAKPOINTS");
  public static final EventType<IDebuggerResumedHandler> RESUMED = EventType.id("RESUMED");
  public static final EventType<IDebuggerRunToProcessorHandler> RUN_TO_PROCESSOR = EventType.id("RUN_TO_PROCESSOR");
  public static final EventType<IDebuggerDisconnectedHandler> DISCONNECTED = EventType.id("DISCONNECTED");
  public static final EventType<IDebuggerNextStepHandler> NEXT_STEP = EventType.id("NEXT_STEP");
  public static final EventType<IClientInitializedHandler> CLIENT_INITIALIZED = EventType.id("CLIENT_INITIALIZED");
  public static final EventType<IDebuggerConnectedHandler> CONNECTED = EventType.id("CONNECTED");
  public static final EventType<IDebuggerErrorHandler> ERROR = EventType.id("ERROR");
  public static final EventType<IDebuggerExceptionHandler> EXCEPTION = EventType.id("EXCEPTION");
  public static final EventType<IFieldUpdatedHandler> FIELD_UPDATED = EventType.id("FIELD_UPDATED");
  public static final EventType<IDebuggerLaunchedHandler> LAUNCHED = EventType.id("LAUNCHED");
  public static final EventType<IScriptEvaluatedHandler> SCRIPT_EVALUATED = EventType.id("SCRIPT_EVALUATED");
}
