// Stand-in for outside code: org.mule.weave.v2.parser.MappingParser, with the members its callers use.
package org.mule.weave.v2.parser;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.DynamicKeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.parser.phase.CompilationPhase;
import org.mule.weave.v2.parser.phase.ParsingContext;
import org.mule.weave.v2.parser.phase.ParsingResult;
import org.mule.weave.v2.parser.phase.PhaseResult;
import org.mule.weave.v2.sdk.WeaveResource;

import scala.Tuple2;

/**
 * The script parser, reduced to the structure the stand-in needs: the body (after a header's {@code ---}) is read
 * as an object literal {@code {key: value, (expression): value, ...}} whose keys and values keep their script text;
 * any other body is one node. Brackets and quotes must balance, and each member of an object needs its key.
 */
public class MappingParser {

  /**
   * Both phase methods return this one object in this stub, while the DataWeave parser has a
   * separate parsing phase and a canonical AST phase that rewrites the parsed tree.
   */
  private static final CompilationPhase CANONICAL_AST = new CompilationPhase();

  public static CompilationPhase parsingPhase() {
    return CANONICAL_AST;
  }

  public static CompilationPhase canonicalAstPhase() {
    return CANONICAL_AST;
  }

  /**
   * The phase argument is ignored here, so every call runs the same text scan.
   */
  public static PhaseResult<ParsingResult<DocumentNode>> parse(CompilationPhase phase, WeaveResource resource,
                                                              ParsingContext context) {
    String script = resource.content();
    List<Tuple2<WeaveLocation, Message>> errors = new ArrayList<>();
    int separator = topLevel(script, 0, script.length(), "---", errors, context);
    if (!errors.isEmpty()) {
      return new PhaseResult<>(null, errors);
    }
    int start = separator < 0 ? 0 : separator + 3;
    int end = script.length();
    while (start < end && Character.isWhitespace(script.charAt(start))) {
      start++;
    }
    while (end > start && Character.isWhitespace(script.charAt(end - 1))) {
      end--;
    }
    AstNode root;
    if (end - start >= 2 && script.charAt(start) == '{' && script.charAt(end - 1) == '}') {
      root = object(script, start + 1, end - 1, errors, context);
    } else {
      root = new AstNode(script.substring(start, end));
    }
    // The header before --- is kept only as raw text in this stub, while the DataWeave parser
    // parses its directives.
    return new PhaseResult<>(errors.isEmpty() ? new ParsingResult<>(new DocumentNode(separator < 0 ? null : script.substring(0, separator), root)) : null, errors);
  }

  private static AstNode object(String script, int from, int to, List<Tuple2<WeaveLocation, Message>> errors,
                                ParsingContext context) {
    List<AstNode> pairs = new ArrayList<>();
    int memberStart = from;
    while (memberStart < to) {
      int comma = topLevel(script, memberStart, to, ",", errors, context);
      int memberEnd = comma < 0 ? to : comma;
      String member = script.substring(memberStart, memberEnd);
      if (!member.trim().isEmpty()) {
        int colon = topLevel(script, memberStart, memberEnd, ":", errors, context);
        String key = colon < 0 ? "" : script.substring(memberStart, colon).trim();
        String value = colon < 0 ? "" : script.substring(colon + 1, memberEnd).trim();
        if (key.isEmpty() || value.isEmpty()) {
          errors.add(error(script, memberStart, memberEnd, "Invalid key value pair `" + member.trim() + "`", context));
        } else {
          AstNode keyNode = key.startsWith("(") && key.endsWith(")")
              ? new DynamicKeyNode(key, new AstNode(key.substring(1, key.length() - 1).trim()))
              : new KeyNode(new AstNode(key));
          pairs.add(new KeyValuePairNode(member.trim(), keyNode, new AstNode(value)));
        }
      }
      memberStart = memberEnd + 1;
    }
    return new AstNode(script.substring(from - 1, to + 1), pairs.toArray(new AstNode[0]));
  }

  /** The index of the first {@code token} outside brackets, quotes and comments, or -1. */
  private static int topLevel(String script, int from, int to, String token, List<Tuple2<WeaveLocation, Message>> errors,
                              ParsingContext context) {
    List<Character> open = new ArrayList<>();
    List<Integer> openedAt = new ArrayList<>();
    int found = -1;
    for (int i = from; i < to; i++) {
      char c = script.charAt(i);
      if (c == '"' || c == '\'' || c == '`') {
        int close = i + 1;
        while (close < to && script.charAt(close) != c) {
          close += script.charAt(close) == '\\' ? 2 : 1;
        }
        if (close >= to) {
          errors.add(error(script, i, to, "Unclosed string", context));
          return -1;
        }
        i = close;
      } else if (script.startsWith("//", i)) {
        while (i < to && script.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '(' || c == '[' || c == '{') {
        open.add(c);
        openedAt.add(i);
      } else if (c == ')' || c == ']' || c == '}') {
        char expected = c == ')' ? '(' : c == ']' ? '[' : '{';
        if (open.isEmpty() || open.get(open.size() - 1) != expected) {
          errors.add(error(script, i, i + 1, "Unexpected `" + c + "`", context));
          return -1;
        }
        open.remove(open.size() - 1);
        openedAt.remove(openedAt.size() - 1);
      } else if (found < 0 && open.isEmpty() && script.startsWith(token, i)) {
        found = i;
      }
    }
    if (!open.isEmpty()) {
      int at = openedAt.get(openedAt.size() - 1);
      errors.add(error(script, at, to, "Missing closing of `" + open.get(open.size() - 1) + "`", context));
      return -1;
    }
    return found;
  }

  private static Tuple2<WeaveLocation, Message> error(String script, int start, int end, String message,
                                                      ParsingContext context) {
    WeaveLocation location = new WeaveLocation(position(script, start), position(script, end), context.nameIdentifier());
    return new Tuple2<>(location, new Message(message));
  }

  private static Position position(String script, int index) {
    int line = 1;
    for (int i = 0; i < index && i < script.length(); i++) {
      if (script.charAt(i) == '\n') {
        line++;
      }
    }
    return new Position(index, line);
  }

}
