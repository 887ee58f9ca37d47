package com.garletia.agent.services.action;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.action.ServerAction;
import com.garletia.agent.domain.action.ServerActionStatus;
import com.garletia.agent.exception.RuntimeRestartException;
import com.garletia.agent.services.ActionService;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * Server actions reach the runtime's administration through the agent's action service: a
 * certificate renewal runs in the background and its outcome is reported to the action handlers; a
 * restart the runtime can't do fails to the caller.
 */
class MuleAgentActionServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private ActionService actions;

  @BeforeEach
  void start() throws Exception {
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    actions = agent.getInjector().getInstance(ActionService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void renewalOutcomeIsReportedToTheHandlers() throws Exception {
    actions.performAction(action("a1", ServerAction.ActionType.RENEW_CERTIFICATE));

    ServerAction reported = ServerActionRecorder.REPORTED.poll(5, SECONDS);
    assertEquals("a1", reported.getId());
    assertEquals(ServerAction.ActionType.RENEW_CERTIFICATE, reported.getActionType());
    // the stand-in's agent is registered with no platform: the renewal fails
    assertEquals(ServerActionStatus.FAILED, reported.getStatus());
  }

  @Test
  void restartFailureReachesTheCaller() {
    assertThrows(RuntimeRestartException.class, () -> actions.performAction(action("a2", ServerAction.ActionType.RESTART)));
  }

  private static ServerAction action(String id, ServerAction.ActionType type) {
    ServerAction action = new ServerAction();
    action.setId(id);
    action.setActionType(type);
    return action;
  }
}
