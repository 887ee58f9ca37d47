/*
 * Serializes a preview request with KryoClientSerializer and reads it back with
 * KryoServerSerializer. The test checks that the script comes back unchanged and that the event's
 * empty variables map is still an empty map.
 */
package org.mule.tooling.client.internal.serialization;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.dataweave.DataWeavePreviewRequest;
import org.mule.tooling.event.model.DataTypeModel;
import org.mule.tooling.event.model.EventModel;
import org.mule.tooling.event.model.MessageModel;
import org.mule.tooling.event.model.TypedValueModel;

/** What the API side writes in Kryo form, the tooling client side reads as written. */
class KryoExchangeTest {

  @Test
  void aPreviewRequestWhoseEventHasNoVariablesKeepsItsScript() {
    EventModel event = EventModel.builder().withMessage(MessageModel.builder().withPayload(TypedValueModel.builder()
        .withDataType(DataTypeModel.builder().withType("").withMediaType("application/json").build())
        .withContent("{\"a\": 2}".getBytes(UTF_8)).build()).build()).withVariables(Collections.emptyMap()).build();
    // Both class loaders are the test's own, and the request travels as the String that serialize
    // returns.
    String sent = new KryoClientSerializer(getClass().getClassLoader(), getClass().getClassLoader())
        .serialize(DataWeavePreviewRequest.builder().script("output application/json --- payload").event(event).build());

    DataWeavePreviewRequest read = new KryoServerSerializer().deserialize(sent);

    assertEquals("output application/json --- payload", read.getScript());
    // The event was built with an empty variables map, so the read side must give an empty map
    // too, and null would fail this check.
    assertEquals(Collections.emptyMap(), read.getEvent().getVariables());
  }
}
