// Stand-in for outside code: org.mule.weave.v2.el.WeaveExpressionLanguage, with the members its callers use.
package org.mule.weave.v2.el;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * The DataWeave engine, reduced to what the stand-in can do without the language: a script (with or without its header)
 * whose body is {@code null}, a string or number literal, or the name of a binding. The result takes the media type of
 * the header's {@code output} directive, else the bound value's.
 */
public class WeaveExpressionLanguage {

  private static final Pattern OUTPUT = Pattern.compile("(?m)^\\s*output\\s+(\\S+)");
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
  private static final Pattern NAME = Pattern.compile("[A-Za-z_]\\w*");

  public TypedValue evaluate(String script, BindingContext context, long timeout) {
    String body = script;
    String output = null;
    int separator = script.indexOf("---");
    if (separator >= 0) {
      String header = script.substring(0, separator);
      Matcher directive = OUTPUT.matcher(header);
      if (directive.find()) {
        output = directive.group(1);
      }
      body = script.substring(separator + 3);
    }
    body = body.trim();
    TypedValue<?> value;
    if (body.equals("null")) {
      value = new TypedValue<>(null, DataType.OBJECT);
    } else if (body.length() >= 2 && (body.startsWith("\"") && body.endsWith("\"") || body.startsWith("'") && body.endsWith("'"))) {
      value = new TypedValue<>(body.substring(1, body.length() - 1), DataType.STRING);
    } else if (NUMBER.matcher(body).matches()) {
      value = new TypedValue<>(body.contains(".") ? (Object) Double.valueOf(body) : (Object) Long.valueOf(body),
                               DataType.fromType(Number.class));
    } else if (NAME.matcher(body).matches()) {
      String name = body;
      value = context.lookup(name).orElseThrow(() -> new ExpressionExecutionException("Unable to resolve reference of: " + name));
    } else {
      throw new ExpressionExecutionException("The DataWeave stand-in evaluates only null, literals and binding names, not: "
          + body);
    }
    MediaType mediaType = output != null ? MediaType.parse(output)
        : value.getDataType().getMediaType().equals(MediaType.ANY) ? MediaType.parse("application/java")
            : value.getDataType().getMediaType();
    Object result = value.getValue();
    return new TypedValue<>(result, DataType.builder().type(result == null ? Object.class : result.getClass())
        .mediaType(mediaType).build());
  }
}
