package org.mule.tooling.utils.script;

public class ScriptUtils {

  public static final String SUFIX = "]";
  public static final String PREFIX = "#[";
  public static final char START_EXPRESSION = '#';
  public static final char OPEN_EXPRESSION = '[';
  public static final char CLOSE_EXPRESSION = ']';

  private ScriptUtils() {}
  
  /**
   * Indicates if a text expression is a script.
   * 
   * @param text The text expression to evaluate.
   * @return True if the text expression contains only a script. Otherwise, false.
   */
  public static boolean isScript(String text) {
    // A text is a script only when its first bracketed expression spans the whole text; "#[a] +
    // #[b]" fails because the first script is "#[a]".
    if(text != null && text.startsWith(PREFIX) && text.endsWith(SUFIX) && getFirstScript(text).equals(text)) {
      return true;
    }
    return false;
  }
 
  /**
   * Converts a text expression to a script if it is necessary.
   * 
   * @param text Text to convert.
   * @return Converted text to script. Otherwise, the text unchanged.
   */
  public static String toScript(String text) {
    if(isScript(text)) {
      return text;
    }
    return PREFIX + text + SUFIX;
  }
  
  /**
   * Obtains the content of a text expression if it is a script.
   * 
   * @param text Text to obtain script content.
   * @return Content of a text expression if it is a script. Otherwise, null.
   */
  public static String getScriptContent(String text) {
    if(isScript(text)) {
      // Strips "#[" and "]" and trims, so "#[ payload ]" yields "payload".
      return text.substring(PREFIX.length(), text.length() - SUFIX.length()).trim();
    }
    return null;
  }
  
  /**
   * Obtains the content of a text expression if it is a script or the expression value if it is not.
   * 
   * @param text Text to obtain script content.
   * @return Content of a text expression if it is a script. Otherwise, expression value.
   */
  public static String getScriptContentOrText(String text) {
    if(isScript(text)) {
      return text.substring(PREFIX.length(), text.length() - SUFIX.length()).trim();
    }
    return text;
  }
  
  /**
   * Indicates if the script is the payload.
   * 
   * @param script Script to evaluate.
   * @return True if script is the payload. Otherwise, false.
   */
  public static boolean isPayloadScript(String script) {
    // Accepts both "payload" and "#[payload]"; null yields false.
    if(isScript(script)) {
      script = getScriptContent(script);
    }
    return ("payload").equals(script);
  }
  
  /**
   * Indicates if the script is a single line.
   * 
   * @param value String to evaluate.
   * @return True if value contains no line breaks. Otherwise, false.
   */
  public static boolean isSingleLineScript(String value) {
      // Either '\n' or '\r' counts as a line break.
      return value.chars().anyMatch(c->c=='\n' || c=='\r') == false;
  }
  
  /**
   * Returns "#[" + the content from the first '[' directly after '#' up to its matching ']' + "]".
   * Nested brackets are kept: "#[a[1]] x" gives "#[a[1]]". With no such expression, an empty one,
   * or unclosed brackets, the input is returned unchanged.
   */
  private static String getFirstScript(String script) {
    StringBuilder expressionBuilder = new StringBuilder();
    boolean isStartOfExpression = false;
    boolean skipChar = false;
    int openBraces = 0;
    for (int i = 0; i < script.length(); ++i) {
      final char c = script.charAt(i);
      switch (c) {
        case OPEN_EXPRESSION:
          if (isStartOfExpression || openBraces > 0) {
            ++openBraces;
            // The opening bracket itself is not part of the content.
            if(openBraces == 1) {
              skipChar = true;
            }
          }
          break;
        case CLOSE_EXPRESSION:
          if (openBraces > 0) {
            --openBraces;
          }
          break;
      }
      // After the matching ']' decrements openBraces to 0, that bracket is never appended.
      if (openBraces > 0) {
        if (!skipChar) {
          expressionBuilder.append(c);
        }
        else {
          skipChar = false;
        }
      } else if(openBraces == 0 && expressionBuilder.length() > 0) {
        return PREFIX + expressionBuilder.toString() + SUFIX;
      }
      // Set after the switch so '[' opens an expression only when the previous character was '#'.
      isStartOfExpression = (c == START_EXPRESSION);
    }
    return script;
  }

}
