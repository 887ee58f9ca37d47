// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveScript, with the members its callers use.
package org.mule.weave.v2.runtime;

import java.util.Arrays;

/**
 * A compiled script. The stand-in runs a script whose body is the name of one of its inputs (the result is that input,
 * read in its mime type: JSON, XML, CSV or text) or a literal value; other scripts are refused.
 */
public class DataWeaveScript {

  private static final java.util.regex.Pattern OUTPUT = java.util.regex.Pattern.compile("(?m)^\\s*output\\s+([^\\s;,]+)");

  private final String body;
  private final String output;
  private final String[] inputs;

  DataWeaveScript(String script, String[] inputs) {
    int separator = script.indexOf("---");
    this.body = (separator < 0 ? script : script.substring(separator + 3)).trim();
    java.util.regex.Matcher directive = OUTPUT.matcher(separator < 0 ? "" : script.substring(0, separator));
    this.output = directive.find() ? directive.group(1) : "application/json";
    this.inputs = inputs;
  }

  /**
   * Runs the script and writes its result in the header's output format (JSON when none): the text of the named input,
   * or the literal value written as JSON, XML or CSV.
   */
  public DataWeaveResult write(ScriptingBindings bindings) {
    Object[] binding = bindings.bindings.get(body);
    if (binding != null) {
      return new DataWeaveResult(binding[0]);
    }
    return new DataWeaveResult(ValueWriter.write(ValueReader.literal(body), output));
  }

  public ExecuteResult exec(ScriptingBindings bindings) {
    Object[] binding = bindings.bindings.get(body);
    if (binding == null || !Arrays.asList(inputs).contains(body)) {
      throw new IllegalArgumentException("The DataWeave stand-in runs only the name of an input, not: " + body);
    }
    // a sample file's content comes as its bytes
    Object content = binding[0] instanceof byte[] ? new String((byte[]) binding[0], java.nio.charset.StandardCharsets.UTF_8) : binding[0];
    return new ExecuteResult(ValueReader.read(content == null ? null : content.toString(), (String) binding[1]));
  }
}
