// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.core.api.el.ExpressionManagerSession;
import org.mule.runtime.core.api.expression.ExpressionRuntimeException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An artifact's expression manager ("_muleExpressionManager"). The stand-in has no expression
 * engine: it evaluates {@code null} and the name of a binding, whose value it gives back, a stream
 * read into text (in its media type's charset, else UTF-8). A script's header (the directives before
 * {@code ---}) names the output format its body is written in: application/java (JSON text, or a DataWeave
 * value written as JSON, read into maps, lists and values), application/json and application/dw (written as
 * text into a stream).
 */
public class StandInExpressionManager implements ExpressionManager, ExpressionLanguage {

  private static final Pattern OUTPUT = Pattern.compile("(?m)^\\s*output\\s+(\\S+)");
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
      .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

  @Override
  public TypedValue<?> evaluate(String expression) {
    return evaluate(expression, BindingContext.builder().build());
  }

  @Override
  public TypedValue<?> evaluate(String expression, BindingContext context) {
    String name = expression.trim();
    String output = null;
    int separator = expression.indexOf("---");
    if (separator >= 0) {
      Matcher directive = OUTPUT.matcher(expression.substring(0, separator));
      output = directive.find() ? directive.group(1) : null;
      name = expression.substring(separator + 3).trim();
    }
    if (name.equals("null")) {
      return output == null ? TypedValue.of(null) : write(TypedValue.of(null), output);
    }
    String body = name;
    TypedValue<?> bound = context.lookup(name)
        .orElseThrow(() -> new ExpressionRuntimeException("The runtime stand-in evaluates only null and binding names, not: "
            + body));
    if (bound.getValue() instanceof InputStream || bound.getValue() instanceof byte[]) {
      try (InputStream in = bound.getValue() instanceof InputStream ? (InputStream) bound.getValue()
          : new ByteArrayInputStream((byte[]) bound.getValue())) {
        MediaType mediaType = bound.getDataType().getMediaType();
        String text = new String(in.readAllBytes(), mediaType.getCharset().orElse(StandardCharsets.UTF_8));
        bound = new TypedValue<>(text, DataType.builder().type(String.class).mediaType(mediaType).build());
      } catch (IOException e) {
        throw new UncheckedIOException("Could not read " + name, e);
      }
    }
    return output == null ? bound : write(bound, output);
  }

  /** Writes a value in the output format a script's header names: Java values, else text in a stream. */
  private static TypedValue<?> write(TypedValue<?> value, String output) {
    MediaType mediaType = MediaType.parse(output);
    String format = mediaType.getPrimaryType() + "/" + mediaType.getSubType();
    Object java = value.getValue();
    String read = value.getDataType().getMediaType().getSubType();
    if (java instanceof String && (read.equals("json") || read.equals("dw"))) {
      // a DataWeave value (a sample's body after its header) is read as far as it is written as JSON
      String text = (String) java;
      int separator = read.equals("dw") ? text.indexOf("---") : -1;
      try {
        java = GSON.fromJson(separator < 0 ? text : text.substring(separator + 3), Object.class);
      } catch (JsonParseException e) {
        throw new ExpressionRuntimeException("The runtime stand-in reads only values written as JSON, not: " + text);
      }
    }
    String text;
    if (format.equals("application/java")) {
      return new TypedValue<>(java, DataType.builder().type(java == null ? Object.class : java.getClass())
          .mediaType(mediaType).build());
    } else if (format.equals("application/json")) {
      text = GSON.toJson(java);
    } else if (format.equals("application/dw")) {
      text = dw(java, "");
    } else {
      throw new ExpressionRuntimeException("The runtime stand-in writes only application/java, application/json and "
          + "application/dw, not: " + output);
    }
    Charset charset = mediaType.getCharset().orElse(StandardCharsets.UTF_8);
    byte[] bytes = text.getBytes(charset);
    CursorStreamProvider provider = () -> new CursorStream() {

      private final ByteArrayInputStream in = new ByteArrayInputStream(bytes);

      @Override
      public int read() {
        return in.read();
      }

      @Override
      public long getPosition() {
        return bytes.length - in.available();
      }
    };
    return new TypedValue<>(provider, DataType.builder().type(CursorStreamProvider.class)
        .mediaType(mediaType.withCharset(charset)).build());
  }

  /** A value in the script language's own notation: objects, arrays, strings, numbers, booleans and null. */
  private static String dw(Object value, String indent) {
    if (value instanceof Map || value instanceof List) {
      boolean object = value instanceof Map;
      Iterator<?> entries = object ? ((Map<?, ?>) value).entrySet().iterator() : ((List<?>) value).iterator();
      if (!entries.hasNext()) {
        return object ? "{}" : "[]";
      }
      StringBuilder text = new StringBuilder(object ? "{" : "[");
      while (entries.hasNext()) {
        Object entry = entries.next();
        text.append("\n").append(indent).append("  ");
        if (object) {
          Map.Entry<?, ?> field = (Map.Entry<?, ?>) entry;
          text.append(String.valueOf(field.getKey()).matches("[A-Za-z_]\\w*") ? field.getKey() : GSON.toJson(field.getKey()))
              .append(": ");
          entry = field.getValue();
        }
        text.append(dw(entry, indent + "  ")).append(entries.hasNext() ? "," : "");
      }
      return text.append("\n").append(indent).append(object ? "}" : "]").toString();
    }
    return value instanceof Number || value instanceof Boolean || value == null ? String.valueOf(value)
        : GSON.toJson(String.valueOf(value));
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
