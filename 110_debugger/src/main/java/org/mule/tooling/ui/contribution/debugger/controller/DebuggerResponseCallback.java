/*
 * Turns the runtime's debugger callbacks into events on the debugger's EventBus, one event per
 * callback, so views and controllers react without holding the client. Reporting the connection
 * waits for a CLIENT_INITIALIZED event. The constructor registers a handler that releases a
 * one-shot latch, and onConnected waits on that latch, drops the handler and only then fires
 * CONNECTED. A callback is therefore built before its client starts, and the client is announced
 * on the bus after starting.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;
import com.garletia.mule.debugger.exception.RemoteDebugException;
import com.garletia.mule.debugger.response.callback.DefaultDebuggerResponseCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.tooling.ui.contribution.debugger.controller.events.ConnectedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.DisconnectedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.FieldUpdatedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.IClientInitializedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerExceptionHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.NewMuleMessageArrivedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.NextStepExecutedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.ResumeEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.RunToProcessorExecutedEvent;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * The debugger session's callback: what the runtime tells goes on the debugger's bus as its events. The session is
 * told connected once its client has been handed on (CLIENT_INITIALIZED), so that the listeners of CONNECTED find
 * it.
 */
public class DebuggerResponseCallback extends DefaultDebuggerResponseCallback {

    /**
     * Upper bound of the onConnected wait; the wait's result is not checked, so after ten seconds
     * without the client CONNECTED is fired anyway.
     */
    private static final int CLIENT_WAIT_SECONDS = 10;

    private final EventBus eventBus;
    /**
     * Count of one: the first CLIENT_INITIALIZED releases it, and later ones leave it at zero.
     */
    private final CountDownLatch clientInitialized = new CountDownLatch(1);
    private final IClientInitializedHandler clientInitializedHandler = client -> clientInitialized.countDown();

    public DebuggerResponseCallback(EventBus eventBus) {
        this.eventBus = eventBus;
        eventBus.registerListener(DebuggerEventTypes.CLIENT_INITIALIZED, clientInitializedHandler);
    }

    @Override
    public void onConnected() {
        // Blocks the thread calling onConnected until the client is announced or the time runs
        // out.
        SilentRunner.run(() -> clientInitialized.await(CLIENT_WAIT_SECONDS, TimeUnit.SECONDS));
        // The handler is needed only once per callback, so it is removed before anyone hears of
        // the connection.
        eventBus.unRegisterListener(DebuggerEventTypes.CLIENT_INITIALIZED, clientInitializedHandler);
        eventBus.fireEvent(new ConnectedEvent());
    }

    @Override
    public void onExit() {
        eventBus.fireEvent(new DisconnectedEvent());
    }

    @Override
    public void onMuleMessageArrived(MuleMessageInfo muleMessageInfo) {
        eventBus.fireEvent(new NewMuleMessageArrivedEvent(muleMessageInfo));
    }

    @Override
    public void onExceptionThrown(MuleMessageInfo muleMessageInfo, ObjectFieldDefinition exceptionThrown) {
        // An exception stop reuses the message event, carrying the thrown value's field definition
        // alongside the message.
        eventBus.fireEvent(new NewMuleMessageArrivedEvent(muleMessageInfo, exceptionThrown));
    }

    @Override
    public void onResume() {
        eventBus.fireEvent(new ResumeEvent());
    }

    @Override
    public void onNextStep() {
        eventBus.fireEvent(new NextStepExecutedEvent());
    }

    @Override
    public void onRunToProcessor() {
        eventBus.fireEvent(new RunToProcessorExecutedEvent());
    }

    @Override
    public void onFieldUpdated(ObjectFieldDefinition updatedFieldDefinition) {
        eventBus.fireEvent(new FieldUpdatedEvent(updatedFieldDefinition));
    }

    @Override
    public void onException(RemoteDebugException exception) {
        // Built inline: the event's type is EXCEPTION, and dispatch passes the remote exception to
        // the handler it is given.
        eventBus.fireEvent(new IEvent<IDebuggerExceptionHandler>() {

            @Override
            public EventType<IDebuggerExceptionHandler> getAssociatedType() {
                return DebuggerEventTypes.EXCEPTION;
            }

            @Override
            public void dispatch(IDebuggerExceptionHandler handler) {
                handler.onException(exception);
            }
        });
    }
}
