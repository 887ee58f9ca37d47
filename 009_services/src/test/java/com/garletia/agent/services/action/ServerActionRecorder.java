/*
 * Keeps every server action report in a static queue that tests poll. The nested Provider binds
 * the recorder as an internal handler of ServerAction, so an agent that loads this provider passes
 * reports to it.
 */
package com.garletia.agent.services.action;

import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.google.inject.Binder;
import com.google.inject.TypeLiteral;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A handler of server action reports that keeps them, contributed to the agent by its own provider.
 */
public class ServerActionRecorder implements InternalMessageHandler<ServerAction> {

  /**
   * Static and unbounded, so reports from any recorder instance land in one place and tests can
   * poll with a timeout. Nothing here ever clears it.
   */
  static final BlockingQueue<ServerAction> REPORTED = new LinkedBlockingQueue<>();

  @Override
  public boolean handle(ServerAction message) {
    // add on an unbounded LinkedBlockingQueue returns true, so every report counts as handled.
    return REPORTED.add(message);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  public static class Provider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
      bindInternalHandler(binder, ServerActionRecorder.class, new TypeLiteral<InternalMessageHandler<ServerAction>>() {});
    }
  }
}
