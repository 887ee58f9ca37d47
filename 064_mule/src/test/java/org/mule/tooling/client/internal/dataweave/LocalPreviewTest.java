/*
 * Checks how DataWeaveRunnerProvider chooses between an in-process LocalRunner and a mocked remote
 * runner, and what the local runner returns. A JSON payload is put into an event and a script that
 * echoes it goes through the provider. The test expects the local runner back, with a valid JSON
 * result that contains the payload's value. It then expects an invalid response for an unbound
 * variable, and the remote mock for a script that imports a Java class.
 */
package org.mule.tooling.client.internal.dataweave;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.api.util.LazyValue;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewResponse;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

/**
 * A preview that needs no Java runs in this process against the event given; one that calls Java goes to the runtime.
 */
class LocalPreviewTest {

  /**
   * The local runner gets this test's class loader and a lookup that answers every property name
   * with an empty Optional.
   */
  private final LocalRunner local = new LocalRunner(new LazyValue<>(getClass().getClassLoader()),
                                                    new LazyValue<>(property -> Optional.empty()));
  /**
   * A Mockito mock: the test only compares identity with it and never runs a preview on it.
   */
  private final DataWeaveRunner remote = mock(DataWeaveRunner.class);
  private final DataWeaveRunnerProvider provider = new DataWeaveRunnerProvider(local, remote);

  @Test
  void runsLocallyAgainstTheEventUnlessTheScriptCallsJava() {
    EventModel event = EventModel.builder().withMessage(MessageModel.builder().withPayload(TypedValueModel.builder()
        .withDataType(DataTypeModel.builder().withType("java.lang.String").withMediaType("application/json").build())
        .withContent("{\"name\": \"ana\"}".getBytes(UTF_8)).build()).build()).build();
    DataWeavePreviewRequest request =
        DataWeavePreviewRequest.builder().script("%dw 2.0\noutput application/json\n---\npayload").event(event).build();

    DataWeaveRunner runner = provider.getRunner(request);
    DataWeavePreviewResponse response = runner.execute(request);

    assertSame(local, runner);
    assertTrue(response.isValid(), response.getErrorMessage());
    assertEquals("application/json", response.getMediaType());
    assertTrue(response.getResult().contains("ana"), response.getResult());

    // This request has no event, so vars.missing has nothing to bind to; the test expects an
    // invalid response, and a throw here would fail it.
    DataWeavePreviewResponse unknown = local.execute(DataWeavePreviewRequest.builder().script("vars.missing").build());
    assertFalse(unknown.isValid());
    // Only the provider's choice is checked for this java! import, so the script is never run.
    assertSame(remote, provider.getRunner(DataWeavePreviewRequest.builder()
        .script("import java!java::util::UUID\n---\nUUID::randomUUID()").build()));
  }
}
