/*
 * Drives MuleEventTransformer.getEventModel with minimal anonymous Event and Message
 * implementations and a fixed expression language. It checks that payload bytes and media types
 * carry over and that object variables are rendered through the expression language. It also
 * checks that an event without a message gives a null model, and that a payload over the size
 * limit is marked truncated with no content.
 */
package org.mule.tooling.internal.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.event.Event;
import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.tooling.event.model.EventModel;

class MuleEventTransformerTest {

  /**
   * Ignores the script and context and always answers the same text, so any variable rendered
   * through it must come out as exactly those bytes.
   */
  private static final ExpressionLanguage RENDER = (script, ctx) -> new TypedValue<>("{n: 1}", DataType.STRING);

  /**
   * Only payload and attributes are given, and attributes are always null.
   */
  private static Message message(TypedValue payload) {
    return new Message() {

      public TypedValue getPayload() {
        return payload;
      }

      public TypedValue getAttributes() {
        return null;
      }
    };
  }

  /**
   * The error is always empty, so every model built here should have a null error.
   */
  private static Event event(Message message, Map<String, TypedValue<?>> vars) {
    return new Event() {

      public Message getMessage() {
        return message;
      }

      public Map<String, TypedValue<?>> getVariables() {
        return vars;
      }

      public Optional<Error> getError() {
        return Optional.empty();
      }
    };
  }

  private static TypedValue<String> json(String value) {
    return new TypedValue<>(value, DataType.builder().type(String.class).mediaType(MediaType.create("application", "json")).build());
  }

  @Test
  void eventBecomesModelWithPayloadVariablesAndRenderedObjects() {
    // Both limits are -1 with UTF-8. The JSON string payload should be stored byte for byte, while
    // the Map variable typed DataType.OBJECT goes through RENDER.
    EventModel model = MuleEventTransformer.getEventModel(event(message(json("{\"a\":1}")),
                                                                Map.of("v", new TypedValue<>(Map.of("n", 1), DataType.OBJECT))),
                                                          RENDER, -1, -1, UTF_8);

    assertArrayEquals("{\"a\":1}".getBytes(UTF_8), model.getMessage().getPayload().getContent());
    // The charset passed to getEventModel is added to the media type, giving application/json;
    // charset=UTF-8 from a type created without one.
    assertEquals("application/json; charset=UTF-8", model.getMessage().getPayload().getDataType().getMediaType());
    assertNull(model.getMessage().getAttributes());
    // The rendered variable is reported as application/dw with the same charset, not with its
    // original OBJECT type.
    assertEquals("application/dw; charset=UTF-8", model.getVariables().get("v").getDataType().getMediaType());
    assertArrayEquals("{n: 1}".getBytes(UTF_8), model.getVariables().get("v").getContent());
    assertNull(model.getError());
  }

  @Test
  void eventWithoutMessageHasNoModel() {
    // A null message makes the whole result null, not an event model with an empty message.
    assertNull(MuleEventTransformer.getEventModel(event(null, Map.of()), RENDER, -1, -1, UTF_8));
  }

  @Test
  void contentOverTheLimitIsTruncatedOutsideSampling() {
    // A size limit of 4 against a 10-byte payload: 10 > 4, so the payload must come back
    // truncated.
    EventModel model = MuleEventTransformer.getEventModel(event(message(json("0123456789")), Map.of()), RENDER, 4, -1, UTF_8);

    assertTrue(model.getMessage().getPayload().isTruncated());
    // Truncation drops the bytes entirely rather than keeping the first 4.
    assertNull(model.getMessage().getPayload().getContent());
  }
}
