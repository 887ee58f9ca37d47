/*
 * Tests how Request fills its resource template. A supplied value replaces its {name} placeholder
 * form-encoded, so a space becomes + and a slash %2F, while a placeholder with no value stays
 * literal. Without a resource the call must throw IllegalStateException.
 */
package com.garletia.agent.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestTest {

  @Test
  void resourceTemplateIsFilledWithEncodedValues() throws Exception {
    Request request = new Request();
    request.setResource("/apps/{id}/flows/{flow}");
    Map<String, String> params = new HashMap<>();
    params.put("id", "a b/c");
    request.resolveResourceTemplate(params);

    assertEquals("/apps/a+b%2Fc/flows/{flow}", request.getResource());
  }

  @Test
  void aTemplateNeedsAResource() {
    assertThrows(IllegalStateException.class, () -> new Request().resolveResourceTemplate(Collections.emptyMap()));
  }
}
