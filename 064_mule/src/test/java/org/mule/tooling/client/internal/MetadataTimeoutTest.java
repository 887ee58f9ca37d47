/*
 * Calls DefaultMetadataService with a mocked agent behind an application named app. A keys call
 * slower than the request timeout throws TimeoutException. An agent exception comes back as a
 * failed result that carries its message.
 */
package org.mule.tooling.client.internal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.agent.RuntimeToolingService;
import org.mule.tooling.client.api.exception.TimeoutException;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;

/**
 * Metadata keys come from the runtime that has the application deployed, within the request's timeout; an agent error
 * becomes a failed result on the keys.
 */
class MetadataTimeoutTest {

  private final RuntimeToolingService agent = mock(RuntimeToolingService.class);
  /**
   * The supplier hands out a DeployableApplication that wraps the mock agent.
   */
  private final DefaultMetadataService service = new DefaultMetadataService(() -> new DeployableApplication("app", agent));

  @Test
  void aSlowAgentTimesOutAndAFailingOneGivesAFailedResult() {
    // This stub only matches when the flow name and component path are joined as
    // flow/processors/0, and its answer sleeps 2000 ms.
    when(agent.getMetadataKeysApplication(eq("app"), eq("flow/processors/0"), anyLong())).thenAnswer(invocation -> {
      Thread.sleep(2000);
      return MetadataResult.success(null);
    });
    when(agent.getMetadataKeysApplication(eq("app"), eq("config"), anyLong())).thenThrow(new IllegalStateException("agent down"));

    MetadataKeysRequest slow = new MetadataKeysRequest();
    slow.setFlowName("flow");
    slow.setComponentPath("processors/0");
    // 100 ms is far below the 2000 ms the agent takes, so the call throws instead of returning.
    slow.setRequestTimeout(100);
    assertThrows(TimeoutException.class, () -> service.getMetadataKeys(slow));

    MetadataKeysRequest failing = new MetadataKeysRequest();
    // With no flow name, config alone is the location sent to the agent, and that stub throws.
    failing.setComponentPath("config");
    MetadataResult<MetadataKeysContainer> result = service.getMetadataKeys(failing);
    // The IllegalStateException is not rethrown; its message appears in the first failure.
    assertFalse(result.isSuccess());
    assertTrue(result.getFailures().get(0).getMessage().contains("agent down"));
  }
}
