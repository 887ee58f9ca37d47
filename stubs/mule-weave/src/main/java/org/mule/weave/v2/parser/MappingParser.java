// Stand-in for outside code: org.mule.weave.v2.parser.MappingParser, with the members its callers use.
package org.mule.weave.v2.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.DynamicKeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.NullNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.parser.phase.CompilationPhase;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.WeaveResource;

/**
 * Parses a script into its tree, reduced to what the stand-in engine knows: an optional header ended by a line
 * {@code ---} (skipped), then a body of {@code null}, string and number literals, binding names and objects of
 * {@code key: value} pairs (keys bare, quoted or {@code (expression)}). Anything else is a parse error at its place.
 */
public class MappingParser {

  private static final Pattern HEADER_END = Pattern.compile("(?m)^\\s*---\\s*$");
  private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
  private static final Pattern NAME = Pattern.compile("[A-Za-z_]\\w*");

  public static CompilationPhase<ParsingResult<DocumentNode>> canonicalAstPhase() {
    return (resource, context) -> new MappingParser(resource, context).document();
  }

  public static <T> PhaseResult<T> parse(CompilationPhase<T> phase, WeaveResource resource, ParsingContext context) {
    return phase.call(resource, context);
  }

  private final String text;
  private final NameIdentifier resourceName;
  private int at;

  private MappingParser(WeaveResource resource, ParsingContext context) {
    this.text = resource.content();
    this.resourceName = context.nameIdentifier();
  }

  private PhaseResult<ParsingResult<DocumentNode>> document() {
    Matcher header = HEADER_END.matcher(text);
    at = header.find() ? header.end() : 0;
    try {
      AstNode body = value();
      skipBlanks();
      if (at < text.length()) {
        throw error("Unexpected '" + text.charAt(at) + "' after the end of the expression");
      }
      return PhaseResult.success(new ParsingResult<>(text, new DocumentNode(body)));
    } catch (ParseError e) {
      return PhaseResult.failure(e.location, new Message(e.getMessage()));
    }
  }

  private AstNode value() {
    skipBlanks();
    if (at == text.length()) {
      throw error("Expected an expression but the script ends");
    }
    char c = text.charAt(at);
    if (c == '{') {
      return object();
    }
    if (c == '"' || c == '\'') {
      return string();
    }
    Matcher number = NUMBER.matcher(text).region(at, text.length());
    if (number.lookingAt()) {
      at = number.end();
      return new NumberNode(number.group());
    }
    String name = name();
    if (name != null) {
      return name.equals("null") ? new NullNode() : new VariableReferenceNode(new NameIdentifier(name));
    }
    throw error("The stand-in engine parses only null, literals, names and objects, not '" + c + "'");
  }

  private ObjectNode object() {
    at++;
    List<AstNode> pairs = new ArrayList<>();
    skipBlanks();
    if (peek('}')) {
      at++;
      return new ObjectNode(pairs);
    }
    while (true) {
      AstNode key = key();
      expect(':');
      pairs.add(new KeyValuePairNode(key, value()));
      skipBlanks();
      if (peek(',')) {
        at++;
      } else {
        expect('}');
        return new ObjectNode(pairs);
      }
    }
  }

  private AstNode key() {
    skipBlanks();
    if (peek('(')) {
      at++;
      AstNode expression = value();
      expect(')');
      return new DynamicKeyNode(expression);
    }
    if (peek('"') || peek('\'')) {
      return new KeyNode(string());
    }
    String name = name();
    if (name == null) {
      throw error("Expected a key but found " + (at < text.length() ? "'" + text.charAt(at) + "'" : "the end of the script"));
    }
    return new KeyNode(new StringNode(name, (char) 0));
  }

  private StringNode string() {
    char quote = text.charAt(at);
    int start = at++;
    StringBuilder value = new StringBuilder();
    while (at < text.length() && text.charAt(at) != quote) {
      if (text.charAt(at) == '\\' && at + 1 < text.length()) {
        at++;
      }
      value.append(text.charAt(at++));
    }
    if (at == text.length()) {
      at = start;
      throw error("Unclosed string");
    }
    at++;
    return new StringNode(value.toString(), quote);
  }

  private String name() {
    Matcher name = NAME.matcher(text).region(at, text.length());
    if (!name.lookingAt()) {
      return null;
    }
    at = name.end();
    return name.group();
  }

  private void expect(char c) {
    skipBlanks();
    if (!peek(c)) {
      throw error("Expected '" + c + "' but found " + (at < text.length() ? "'" + text.charAt(at) + "'" : "the end of the script"));
    }
    at++;
  }

  private boolean peek(char c) {
    return at < text.length() && text.charAt(at) == c;
  }

  private void skipBlanks() {
    while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
      at++;
    }
  }

  private ParseError error(String message) {
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < at && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    Position start = new Position(at, line, at - lineStart + 1);
    int end = Math.min(at + 1, text.length());
    return new ParseError(message, new WeaveLocation(start, new Position(end, line, end - lineStart + 1), resourceName));
  }

  private static class ParseError extends RuntimeException {

    private final WeaveLocation location;

    ParseError(String message, WeaveLocation location) {
      super(message);
      this.location = location;
    }
  }
}
