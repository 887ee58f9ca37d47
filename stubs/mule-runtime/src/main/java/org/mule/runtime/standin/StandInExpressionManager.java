// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.core.api.el.ExpressionManagerSession;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * An artifact's expression manager ("_muleExpressionManager"). The stand-in has no expression
 * engine: it evaluates {@code null} and the name of a binding, whose value it gives back, a stream
 * read into text (in its media type's charset, else UTF-8).
 */
public class StandInExpressionManager implements ExpressionManager, ExpressionLanguage {

  @Override
  public TypedValue<?> evaluate(String expression) {
    return evaluate(expression, BindingContext.builder().build());
  }

  @Override
  public TypedValue<?> evaluate(String expression, BindingContext context) {
    String name = expression.trim();
    if (name.equals("null")) {
      return TypedValue.of(null);
    }
    TypedValue<?> bound = context.lookup(name)
        .orElseThrow(() -> new ExpressionRuntimeException("The runtime stand-in evaluates only null and binding names, not: "
            + expression));
    if (bound.getValue() instanceof InputStream) {
      try (InputStream in = (InputStream) bound.getValue()) {
        MediaType mediaType = bound.getDataType().getMediaType();
        String text = new String(in.readAllBytes(), mediaType.getCharset().orElse(StandardCharsets.UTF_8));
        return new TypedValue<>(text, DataType.builder().type(String.class).mediaType(mediaType).build());
      } catch (IOException e) {
        throw new UncheckedIOException("Could not read " + name, e);
      }
    }
    return bound;
  }

  @Override
  public ExpressionManagerSession openSession(BindingContext context) {
    return new ExpressionManagerSession() {

      @Override
      public TypedValue<?> evaluate(String expression, long timeout) {
        return StandInExpressionManager.this.evaluate(expression, context);
      }

      @Override
      public void close() {
        // holds nothing
      }
    };
  }
}
