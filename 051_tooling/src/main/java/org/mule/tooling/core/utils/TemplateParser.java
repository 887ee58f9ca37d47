/*
 * Scans a string for Mule expressions written as #[...] and returns their bodies. It tracks quote,
 * escape and comment state so that brackets inside strings or comments within an expression do not
 * change the nesting depth. Each body is collected when the depth falls back to zero. When nested
 * parsing is on, each body is parsed again recursively, and the inner expressions are appended
 * after the outer ones. Brackets that are unbalanced or quotes left open at the end raise
 * UnbalancedExpressionException.
 */
package org.mule.tooling.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A parser for Mule expressions in strings.
 */
public class TemplateParser {

  private static final char CHAR_DOUBLE_QUOTE = '"';
  private static final char CHAR_BACK_SLASH = '\\';
  private static final char CHAR_SINGLE_QUOTE = '\'';
  public static final char START_EXPRESSION = '#';
  public static final char OPEN_EXPRESSION = '[';
  public static final char CLOSE_EXPRESSION = ']';

  private static final char INIT_COMMENT = '/';
  private static final char ASTERISK = '*';
  private static final char BREAKLINE = '\n';

  /**
   * This flag is static and mutable, so a call to supportsNestedExpressions changes parsing for
   * every caller in the JVM.
   */
  private static boolean supportsNestedExpressions = true;

  /**
   * Returns all the mule expressions inside a input.
   *
   * @throws UnbalancedExpressionException if the input have an open expression without close some expression.
   */
  public static List<String> parseMule(String script) throws UnbalancedExpressionException {
    List<String> expressions = new ArrayList<String>();
    StringBuilder expressionBuilder = new StringBuilder();
    boolean isStartOfExpression = false;
    boolean isStartOfComment = false;
    boolean isEndOfComment = false;
    boolean isEscaped = false;
    boolean insideSingleQuotes = false;
    boolean insideDoubleQuotes = false;
    boolean skipChar = false;
    boolean isSimpleComment = false;
    boolean isMultipleLineComment = false;
    // Depth of '[' brackets; any value above zero means the current character is inside an
    // expression.
    int openBraces = 0;

    for (int i = 0; i < script.length(); i++) {

      char c = script.charAt(i);

      switch (c) {
        case CHAR_SINGLE_QUOTE:
          // Quotes are tracked only inside an expression and outside comments, so quotes in plain
          // text are ignored.
          if (!isEscaped && openBraces > 0 && !isMultipleLineComment && !isSimpleComment) {
            insideSingleQuotes = !insideSingleQuotes;
          }
          break;
        case CHAR_DOUBLE_QUOTE:
          if (!isEscaped && openBraces > 0 && !isMultipleLineComment && !isSimpleComment) {
            insideDoubleQuotes = !insideDoubleQuotes;
          }
          break;
        case CHAR_BACK_SLASH:
          isEscaped = !isEscaped;
          break;
        case OPEN_EXPRESSION:
          // opens an expression only right after '#', or nests inside an already open one
          if ((isStartOfExpression || openBraces > 0) && !insideSingleQuotes && !insideDoubleQuotes
              && !isMultipleLineComment && !isSimpleComment) {
            // At depth one this is the opening bracket of #[, which skipChar keeps out of the
            // body. Deeper brackets, such as those in #[x[0]], are kept.
            openBraces++;
            if (openBraces == 1) {
              skipChar = true;
            }
          }
          break;
        case CLOSE_EXPRESSION:
          if (openBraces > 0 && !insideSingleQuotes && !insideDoubleQuotes
              && !isMultipleLineComment && !isSimpleComment) {
            openBraces--;
          }
          break;
        case INIT_COMMENT:
          // A '/' after '/' starts a line comment, and a '/' after '*' ends a block comment. Both
          // cases rely on the previous-character flags set at the end of the loop.
          if (openBraces > 0 && isStartOfComment
              && !insideSingleQuotes && !insideDoubleQuotes) {
            isSimpleComment = true;
          } else if (openBraces > 0 && isEndOfComment
              && !insideSingleQuotes && !insideDoubleQuotes) {
            isMultipleLineComment = false;
          }
          break;
        case ASTERISK:
          if (openBraces > 0 && isStartOfComment
              && !insideSingleQuotes && !insideDoubleQuotes) {
            isMultipleLineComment = true;
          }
          break;
        case BREAKLINE:
          if (openBraces > 0 && isSimpleComment
              && !insideSingleQuotes && !insideDoubleQuotes) {
            isSimpleComment = false;
          }
          break;
        default:
          break;
      }

      if (openBraces > 0) {
        if (!skipChar) {
          expressionBuilder.append(c);
        } else {
          skipChar = false;
        }
      } else if (openBraces == 0) {
        // The closing ']' that brings the depth to zero is not appended. For example, "#[a #[b]]"
        // builds "a #[b]", which is stored here.
        if (expressionBuilder.length() > 0) {
          expressions.add(expressionBuilder.toString());
          expressionBuilder = new StringBuilder();
        }
      }

      // These flags describe the previous character for the next pass, so a quote right after a
      // backslash does not toggle the quote state.
      isStartOfExpression = c == START_EXPRESSION;
      isStartOfComment = c == INIT_COMMENT;
      isEndOfComment = c == ASTERISK;
      isEscaped = c == CHAR_BACK_SLASH;

    }

    if (!insideSingleQuotes && !insideDoubleQuotes && openBraces <= 0) {
      if (expressionBuilder.length() > 0) {
          expressions.add(expressionBuilder.toString());
      }
      // Continuing the example, "a #[b]" is parsed again and yields "b", so the result is ["a
      // #[b]", "b"]. A body that fails to parse adds nothing.
      if (supportsNestedExpressions) {
        List<String> nestedExpressions = new ArrayList<>();
        for (String expression : expressions) {
          try {
            nestedExpressions.addAll(parseMule(expression));
          } catch (UnbalancedExpressionException e) {
            //Nothing to do.
          }
        }
        expressions.addAll(nestedExpressions);
      }
      return expressions;
    } else {
      throw new UnbalancedExpressionException();
    }
  }

  public static void supportsNestedExpressions(boolean enabled){
    supportsNestedExpressions = enabled;
  }

}
