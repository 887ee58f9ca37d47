/*
 * Checks how WeaveEngineHelper371 turns an engine exception into the text the editor shows, and
 * how it picks a reader module from an input's content type.
 */
package org.mule.tooling.dfl.ui.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.garletia.weave.engine.Engine;
import com.garletia.weave.engine.exception.ExecutionException;

/** The 3.7.1 engine helper's error text, as the editor shows an engine error. */
class WeaveEngineHelper371Test {

  @Test
  void describesAnEngineErrorWithItsPlaceAndLine() {
    ExecutionException error = assertThrows(ExecutionException.class,
        () -> Engine.apply("%dw 1.0\n%output application/json\n---\n{a: [1, 2}\n"));

    // For the unclosed array, the expected text is the message with row 4 and column 10, a dashed
    // line, the failing source line, and a caret after nine spaces so it sits under column 10.
    assertEquals("Unexpected '}' : (4,10)\n--------------\n{a: [1, 2}\n         ^",
        WeaveEngineHelper371.getExceptionMessage(error));
    // An exception that is not an ExecutionException gives back just its own message.
    assertEquals("plain", WeaveEngineHelper371.getExceptionMessage(new IllegalStateException("plain")));
  }

  @Test
  void findsTheModuleOfAnInputByItsContentType() {
    // The content-type key selects the module; its reader, given this JSON text, must read a value
    // equal to the same string.
    assertEquals("{\"a\": 1}", WeaveEngineHelper371.getModule(Map.of("content-type", "application/json"))
        .reader(com.garletia.weave.reader.SourceProvider$.MODULE$.apply("{\"a\": 1}")).read());
  }
}
