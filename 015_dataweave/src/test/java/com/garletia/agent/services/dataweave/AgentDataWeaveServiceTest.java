/*
 * Starts a runtime container with an empty orders application folder and puts the local Engine in
 * that application's registry as its expression manager. It then takes the preview service from
 * the agent's injector. The engine's sessions record every timeout they evaluate with, which shows
 * whether a script went through a session. The payload is sent Base64-encoded, and the engine
 * gives back byte arrays or strings as rendered text.
 */
package com.garletia.agent.services.dataweave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.domain.tooling.dataweave.model.Event;
import com.garletia.agent.domain.tooling.dataweave.model.Message;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.services.DataWeaveService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.core.api.el.ExpressionManagerSession;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * A script previewed through the agent's DataWeave service runs on the application's expression
 * manager (a tiny engine here, that knows "payload" and renders values as text) against the event
 * given, in a session with the request's timeout; a script the engine refuses gives its message.
 */
class AgentDataWeaveServiceTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private Application orders;
  private DataWeaveService dataWeave;
  private final List<Long> sessionTimeouts = new ArrayList<>();

  @BeforeEach
  void start() throws Exception {
    // Created before the container starts, so that an orders application is there to be found
    // below.
    Files.createDirectories(muleHome.resolve("apps/orders"));
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    orders = container.getDeploymentService().findApplication("orders");
    ((StandInArtifact) orders).getStandInRegistry().register("_muleExpressionManager", new Engine());
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    dataWeave = agent.getInjector().getInstance(DataWeaveService.class);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void previewsAScriptOnTheGivenEvent() {
    // The payload {"id": 7} travels Base64-encoded. The valid result shows that the service
    // decoded it back to the same text before the engine echoed it.
    String json = Base64.getEncoder().encodeToString("{\"id\": 7}".getBytes(StandardCharsets.UTF_8));
    PreviewResponse response = dataWeave.execute(orders, request("payload", 2000, json));

    assertTrue(response.isValid());
    assertEquals("{\"id\": 7}", response.getResult());
    // The media type comes back as application/json, without the charset parameter that the
    // request carried.
    assertEquals("application/json", response.getMediaType());
    // One session evaluation, with the request's 2000 ms timeout, shows that the script ran in a
    // session.
    assertEquals(Collections.singletonList(2000L), sessionTimeouts);
  }

  @Test
  void aScriptTheEngineRefusesGivesItsMessage() {
    // Here the payload is not valid Base64 and the script does not parse, and the response carries
    // the engine's parse message.
    PreviewResponse response = dataWeave.execute(orders, request("payload +", 0, "not base64!"));

    assertFalse(response.isValid());
    assertEquals("Unable to parse: payload +", response.getErrorMessage());
    // The empty list shows that the refused script never reached a session evaluation.
    assertTrue(sessionTimeouts.isEmpty());
  }

  /**
   * Builds a request with no variables and no attributes, and a payload typed application/json;
   * charset=UTF-8.
   */
  private static PreviewRequest request(String script, long timeout, String payload) {
    com.garletia.agent.domain.tooling.dataweave.model.TypedValue value =
        new com.garletia.agent.domain.tooling.dataweave.model.TypedValue(payload, "application/json; charset=UTF-8");
    return new PreviewRequest(script, timeout, new Event(Collections.emptyMap(), new Message(value, null)));
  }

  /** Knows "payload"; renders a value as DataWeave by giving its text in a cursor stream. */
  private class Engine implements ExpressionManager {

    @Override
    public TypedValue<?> evaluate(String expression) {
      return evaluate(expression, BindingContext.builder().build());
    }

    @Override
    public TypedValue<?> evaluate(String expression, BindingContext context) {
      TypedValue<?> payload = context.lookup("payload").orElse(TypedValue.of(null));
      if (expression.equals("payload")) {
        return payload;
      }
      // Renders the payload as text: a byte array is used as it is and anything else becomes its
      // UTF-8 string, so 7 becomes the bytes of "7".
      if (expression.equals(DefaultDataWeaveExecutor.DW_TRANSFORMATION)) {
        Object value = payload.getValue();
        byte[] text = value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        // Each call on the provider opens a new cursor over the same bytes, so the text can be
        // read more than once.
        CursorStreamProvider rendered = () -> new Cursor(text);
        return new TypedValue<>(rendered, DataType.builder().type(CursorStreamProvider.class)
            .mediaType("application/dw; charset=UTF-8").build());
      }
      // Any other expression fails as a parse error would, with the message the second test
      // checks.
      throw new ExpressionRuntimeException("Unable to parse: " + expression);
    }

    @Override
    public ExpressionManagerSession openSession(BindingContext context) {
      return new ExpressionManagerSession() {

        @Override
        public TypedValue<?> evaluate(String expression, long timeout) {
          // Records the timeout before evaluating, so a session call is counted even when it
          // fails.
          sessionTimeouts.add(timeout);
          return Engine.this.evaluate(expression, context);
        }

        @Override
        public void close() {}
      };
    }
  }

  /**
   * A byte cursor over an in-memory array that tracks only how many bytes read() has returned.
   */
  private static final class Cursor extends CursorStream {

    private final ByteArrayInputStream bytes;
    private long position;

    Cursor(byte[] text) {
      bytes = new ByteArrayInputStream(text);
    }

    @Override
    public int read() {
      int read = bytes.read();
      // At end of stream read() returns -1 and the position stays the same, so it ends at the byte
      // count.
      position += read < 0 ? 0 : 1;
      return read;
    }

    @Override
    public long getPosition() {
      return position;
    }
  }
}
