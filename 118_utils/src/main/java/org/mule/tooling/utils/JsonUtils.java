/*
 * Copies the text one character at a time, tracking the nesting depth and whether it is inside a
 * string literal. Inside strings every character is copied. Outside them whitespace is dropped,
 * and in pretty mode a line break indented two spaces per depth follows each opening bracket and
 * comma and comes before each closing bracket, with ": " after names. For example, {"a":[1,2]}
 * comes out as six lines: {, then "a": [ indented two spaces, 1, and 2 indented four, then ]
 * indented two, and }.
 */
package org.mule.tooling.utils;

/**
 * Re-lays JSON text: indented for reading, or on one line. Only the whitespace between tokens changes; the text is
 * not validated.
 */
public class JsonUtils {

  private static final String INDENT = "  ";

  public static String prettyPrint(String json) {
    return layout(json, true);
  }

  /** The JSON text on one line, without the whitespace between its tokens. */
  public static String toJSON(String json) {
    return layout(json, false);
  }

  private static String layout(String json, boolean pretty) {
    StringBuilder out = new StringBuilder();
    int depth = 0;
    boolean inString = false;
    for (int i = 0; i < json.length(); i++) {
      char c = json.charAt(i);
      if (inString) {
        out.append(c);
        if (c == '\\' && i + 1 < json.length()) {
          // The escaped character is copied at once, so an escaped quote does not end the string.
          out.append(json.charAt(++i));
        } else if (c == '"') {
          inString = false;
        }
        continue;
      }
      switch (c) {
        case '"':
          inString = true;
          out.append(c);
          break;
        case '{':
        case '[':
          out.append(c);
          depth++;
          // An empty container such as "{ }" gets no break, since only whitespace lies before its
          // closer.
          if (pretty && !closesNext(json, i, c == '{' ? '}' : ']')) {
            newLine(out, depth);
          }
          break;
        case '}':
        case ']':
          depth--;
          // A closer that comes right after its opener stays on the same line, giving "{}" or
          // "[]".
          if (pretty && out.charAt(out.length() - 1) != '{' && out.charAt(out.length() - 1) != '[') {
            newLine(out, depth);
          }
          out.append(c);
          break;
        case ',':
          out.append(c);
          if (pretty) {
            newLine(out, depth);
          }
          break;
        case ':':
          out.append(pretty ? ": " : ":");
          break;
        default:
          if (!Character.isWhitespace(c)) {
            out.append(c);
          }
      }
    }
    return out.toString();
  }

  private static boolean closesNext(String json, int from, char close) {
    for (int i = from + 1; i < json.length(); i++) {
      if (!Character.isWhitespace(json.charAt(i))) {
        return json.charAt(i) == close;
      }
    }
    return false;
  }

  private static void newLine(StringBuilder out, int depth) {
    out.append('\n');
    for (int i = 0; i < depth; i++) {
      out.append(INDENT);
    }
  }
}
