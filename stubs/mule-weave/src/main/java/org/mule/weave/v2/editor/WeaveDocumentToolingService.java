// Stand-in for outside code: org.mule.weave.v2.editor.WeaveDocumentToolingService, with the members its callers use.
package org.mule.weave.v2.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.weave.v2.completion.DataFormatDescriptor;
import org.mule.weave.v2.completion.DataFormatDescriptorProvider;
import org.mule.weave.v2.completion.Suggestion;
import org.mule.weave.v2.completion.SuggestionResult;
import org.mule.weave.v2.completion.SuggestionType;
import org.mule.weave.v2.completion.Template;
import org.mule.weave.v2.hover.HoverMessage;
import org.mule.weave.v2.parser.MappingParser;
import org.mule.weave.v2.parser.Message;
import org.mule.weave.v2.parser.MessageCategory;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.Position;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.sdk.ParsingContextFactory;
import org.mule.weave.v2.sdk.WeaveResource;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.Tuple2;

/**
 * The language service of one script, reduced to what the stand-in knows of the language: the header's directives
 * ({@code %dw}, {@code output}, {@code input}, {@code var}, {@code fun}, {@code import}, {@code ns}, {@code type}), the
 * names they declare, the implicit inputs, and the body's structure as the stand-in's parser reads it. Type inference
 * goes no further than literals and declared inputs; anything else is {@code Any}.
 */
public class WeaveDocumentToolingService {

  private static final String[] DIRECTIVES = {"%dw", "output", "input", "var", "fun", "import", "ns", "type"};
  private static final Pattern DECLARATION = Pattern.compile("(?m)^\\s*(var|fun|type|ns)\\s+([A-Za-z_][\\w]*)");
  private static final Pattern FUNCTION = Pattern.compile("(?m)^\\s*fun\\s+([A-Za-z_][\\w]*)\\s*\\(([^)]*)\\)");
  private static final Pattern VARIABLE = Pattern.compile("(?m)^\\s*var\\s+([A-Za-z_][\\w]*)\\s*(?::\\s*(\\w+))?\\s*=\\s*(.*)$");
  private static final Pattern OUTPUT = Pattern.compile("(?m)^\\s*output\\s+(\\S+)");
  private static final String[] KEYWORDS = {"if", "else", "match", "case", "do", "using", "and", "or", "not", "null",
      "true", "false", "map", "filter", "reduce", "flatMap", "groupBy", "orderBy", "distinctBy", "pluck", "mapObject"};

  private final VirtualFile file;
  private final ImplicitInput inputs;
  private final Option<WeaveType> expectedOutput;
  private final DataFormatDescriptorProvider dataFormats;

  WeaveDocumentToolingService(VirtualFile file, ImplicitInput inputs, Option<WeaveType> expectedOutput,
                              DataFormatDescriptorProvider dataFormats) {
    this.file = file;
    this.inputs = inputs;
    this.expectedOutput = expectedOutput;
    this.dataFormats = dataFormats;
  }

  private String text() {
    String text = file.read();
    return text == null ? "" : text;
  }

  /** Where the header ends ({@code ---}), or -1 when the script has only a body. */
  private static int separator(String text) {
    Matcher matcher = Pattern.compile("(?m)^\\s*---").matcher(text);
    return matcher.find() ? text.indexOf("---", matcher.start()) : -1;
  }

  private NameIdentifier name() {
    NameIdentifier name = file.getNameIdentifier();
    return name == null ? NameIdentifier.anonymous() : name;
  }

  private WeaveLocation location(String text, int start, int end) {
    return new WeaveLocation(position(text, start), position(text, end), name());
  }

  private static Position position(String text, int index) {
    int line = 1;
    for (int i = 0; i < index && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return new Position(index, line);
  }

  /** The syntax errors: unknown directives in the header, and what the parser refuses in the whole script. */
  public ValidationMessages parseCheck() {
    String text = text();
    List<ValidationMessage> errors = new ArrayList<>();
    int separator = separator(text);
    if (separator >= 0) {
      int lineStart = 0;
      for (String line : text.substring(0, separator).split("\n", -1)) {
        String directive = line.trim();
        if (!directive.isEmpty() && !directive.startsWith("//") && !directive.startsWith("/*") && !directive.startsWith("*")
            && !isDirective(directive)) {
          int start = lineStart + line.indexOf(directive);
          errors.add(new ValidationMessage(location(text, start, start + directive.length()),
                                           new Message("Invalid directive `" + directive + "`", MessageCategory.SYNTAX),
                                           new QuickFix[0]));
        }
        lineStart += line.length() + 1;
      }
    }
    for (Tuple2<WeaveLocation, Message> error : scala.collection.JavaConverters.seqAsJavaList(
        MappingParser.parse(MappingParser.parsingPhase(), WeaveResource.apply(file.url(), text),
                            ParsingContextFactory.createParsingContext(name())).errorMessages())) {
      errors.add(new ValidationMessage(error._1(), error._2(), new QuickFix[0]));
    }
    return new ValidationMessages(errors.toArray(new ValidationMessage[0]), new ValidationMessage[0]);
  }

  private static boolean isDirective(String line) {
    for (String directive : DIRECTIVES) {
      if (line.equals(directive) || line.startsWith(directive + " ") || line.startsWith(directive + "\t")) {
        return true;
      }
    }
    return false;
  }

  /** The syntax errors, then an {@code output} whose mime type no data format writes. */
  public ValidationMessages typeCheck() {
    // Past the syntax errors, only the output mime type is checked against the data formats, and a
    // null provider or an empty list lets any mime type pass; the DataWeave type checker, which
    // the library's service runs over the whole script to report type mismatches, is not run here,
    // and the warnings array is always empty.
    ValidationMessages syntax = parseCheck();
    if (syntax.errorMessage().length > 0) {
      return syntax;
    }
    String text = text();
    int separator = separator(text);
    Matcher output = OUTPUT.matcher(separator < 0 ? "" : text.substring(0, separator));
    if (output.find() && dataFormats != null && dataFormats.dataFormats().length > 0) {
      String mimeType = output.group(1);
      for (DataFormatDescriptor format : dataFormats.dataFormats()) {
        if (format.mimeType().equalsIgnoreCase(mimeType)) {
          return syntax;
        }
      }
      return new ValidationMessages(new ValidationMessage[] {
          new ValidationMessage(location(text, output.start(1), output.end(1)),
                                new Message("Unknown output mime type `" + mimeType + "`", MessageCategory.TYPE),
                                new QuickFix[0])}, new ValidationMessage[0]);
    }
    return syntax;
  }

  /**
   * In the header: the directives, and after {@code output} or {@code input} the mime types; in the body: the implicit
   * inputs, the header's declarations and the keywords. Each starts with the word before the offset.
   */
  public SuggestionResult completion(int offset) {
    // Suggestions come from fixed lists and the header's declared names, filtered by a
    // case-insensitive prefix, and none depend on types; after a dot, the fields of payload or of
    // a variable are never offered, unlike the library's type-driven completion.
    String text = text();
    int at = Math.max(0, Math.min(offset, text.length()));
    int start = at;
    while (start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)) || text.charAt(start - 1) == '%')) {
      start--;
    }
    String prefix = text.substring(start, at);
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    String before = text.substring(lineStart, start).trim();
    int separator = separator(text);
    List<Suggestion> suggestions = new ArrayList<>();
    if (separator < 0 || at <= separator) {
      if (before.equals("output") || before.matches("input\\s+\\w+")) {
        for (DataFormatDescriptor format : dataFormats == null ? new DataFormatDescriptor[0] : dataFormats.dataFormats()) {
          add(suggestions, prefix, format.mimeType(), new Template().add(format.mimeType()), SuggestionType.Keyword(), null);
        }
      } else if (before.isEmpty()) {
        add(suggestions, prefix, "%dw 2.0", new Template().add("%dw 2.0"), SuggestionType.Keyword(), "The language version.");
        add(suggestions, prefix, "output", new Template().add("output ").placeHolder("mimeType", mimeTypes()),
            SuggestionType.Keyword(), "The data format of the result.");
        add(suggestions, prefix, "input", new Template().add("input ").placeHolder("name", "payload").add(" ")
            .placeHolder("mimeType", mimeTypes()), SuggestionType.Keyword(), "The data format of an input.");
        add(suggestions, prefix, "var", new Template().add("var ").placeHolder("name", "name").add(" = ")
            .placeHolder("value", "value"), SuggestionType.Keyword(), "Declares a variable.");
        add(suggestions, prefix, "fun", new Template().add("fun ").placeHolder("name", "name").add("(")
            .placeHolder("param", "param").add(") = ").placeHolder("body", "param"), SuggestionType.Keyword(),
            "Declares a function.");
        add(suggestions, prefix, "import", new Template().add("import ").placeHolder("module", "dw::core::Strings"),
            SuggestionType.Keyword(), "Imports a module.");
        add(suggestions, prefix, "ns", new Template().add("ns ").placeHolder("prefix", "ns0").add(" ")
            .placeHolder("uri", "http://example.com"), SuggestionType.Keyword(), "Declares a namespace.");
        add(suggestions, prefix, "type", new Template().add("type ").placeHolder("name", "Name").add(" = ")
            .placeHolder("type", "String"), SuggestionType.Keyword(), "Declares a type.");
      }
    } else {
      for (Map.Entry<String, WeaveType> input : inputs.inputs().entrySet()) {
        add(suggestions, prefix, input.getKey(), new Template().add(input.getKey()), SuggestionType.Variable(), null,
            input.getValue());
      }
      for (Map.Entry<String, String> declaration : declarations(text).entrySet()) {
        boolean function = declaration.getValue().equals("fun");
        add(suggestions, prefix, declaration.getKey(), new Template().add(declaration.getKey() + (function ? "(" : "")),
            function ? SuggestionType.Function() : SuggestionType.Variable(), null);
      }
      for (String keyword : KEYWORDS) {
        add(suggestions, prefix, keyword, new Template().add(keyword), SuggestionType.Keyword(), null);
      }
    }
    return new SuggestionResult(suggestions.toArray(new Suggestion[0]), start);
  }

  private String[] mimeTypes() {
    List<String> mimeTypes = new ArrayList<>();
    for (DataFormatDescriptor format : dataFormats == null ? new DataFormatDescriptor[0] : dataFormats.dataFormats()) {
      mimeTypes.add(format.mimeType());
    }
    if (mimeTypes.isEmpty()) {
      mimeTypes.add("application/json");
    }
    return mimeTypes.toArray(new String[0]);
  }

  private static void add(List<Suggestion> suggestions, String prefix, String name, Template template, int type,
                          String documentation) {
    add(suggestions, prefix, name, template, type, documentation, null);
  }

  private static void add(List<Suggestion> suggestions, String prefix, String name, Template template, int type,
                          String documentation, WeaveType weaveType) {
    if (name.toLowerCase().startsWith(prefix.toLowerCase())) {
      suggestions.add(new Suggestion(name, template, type, Option.apply(weaveType), Option.apply(documentation)));
    }
  }

  /** The names the header declares, with the keyword declaring each. */
  private static Map<String, String> declarations(String text) {
    int separator = separator(text);
    Map<String, String> declarations = new LinkedHashMap<>();
    Matcher matcher = DECLARATION.matcher(separator < 0 ? "" : text.substring(0, separator));
    while (matcher.find()) {
      declarations.put(matcher.group(2), matcher.group(1));
    }
    return declarations;
  }

  /** The word at an offset, as {start, end}, or null. */
  private static int[] word(String text, int offset) {
    int start = Math.max(0, Math.min(offset, text.length()));
    int end = start;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
      start--;
    }
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
      end++;
    }
    return start == end ? null : new int[] {start, end};
  }

  /** The type of an implicit input or of a header variable (from its declared type or its literal value). */
  public Option<HoverMessage> hoverResult(int offset) {
    String text = text();
    int[] word = word(text, offset);
    if (word == null) {
      return Option.empty();
    }
    String name = text.substring(word[0], word[1]);
    WeaveType type = nameType(text, name);
    return type == null ? Option.empty() : Option.apply(new HoverMessage(type, Option.empty()));
  }

  private WeaveType nameType(String text, String name) {
    if (inputs.inputs().containsKey(name)) {
      return inputs.inputs().get(name);
    }
    int separator = separator(text);
    Matcher variable = VARIABLE.matcher(separator < 0 ? "" : text.substring(0, separator));
    while (variable.find()) {
      if (variable.group(1).equals(name)) {
        return variable.group(2) != null ? new WeaveType(variable.group(2)) : literalType(variable.group(3).trim());
      }
    }
    return null;
  }

  private static WeaveType literalType(String value) {
    if (value.matches("-?\\d+(\\.\\d+)?")) {
      return new WeaveType("Number");
    }
    if (value.matches("\"[^\"]*\"|'[^']*'")) {
      return new WeaveType("String");
    }
    if (value.equals("true") || value.equals("false")) {
      return new WeaveType("Boolean");
    }
    if (value.equals("null")) {
      return new WeaveType("Null");
    }
    if (value.startsWith("{")) {
      return new WeaveType("Object");
    }
    if (value.startsWith("[")) {
      return new WeaveType("Array");
    }
    return WeaveType.ANY;
  }

  /** The declaration in the header of the name at an offset. */
  public Option<Link> definitionLink(int offset) {
    // Only names declared in the header before the separator are linked, and the reference's
    // module source is always empty; names imported from modules and names bound in the body get
    // no link, whereas the library's service resolves imported names to the declaring module.
    String text = text();
    int[] word = word(text, offset);
    if (word == null) {
      return Option.empty();
    }
    String name = text.substring(word[0], word[1]);
    int separator = separator(text);
    Matcher matcher = DECLARATION.matcher(separator < 0 ? "" : text.substring(0, separator));
    while (matcher.find()) {
      if (matcher.group(2).equals(name) && matcher.start(2) != word[0]) {
        NameIdentifier declared = NameIdentifier.at(name, location(text, matcher.start(2), matcher.end(2)));
        NameIdentifier used = NameIdentifier.at(name, location(text, word[0], word[1]));
        return Option.apply(new Link(used, new Reference(declared, Option.empty())));
      }
    }
    return Option.empty();
  }

  public VisibleElement[] visibleLocalVariables(int offset) {
    String text = text();
    List<VisibleElement> elements = new ArrayList<>();
    for (String name : declarations(text).keySet()) {
      WeaveType type = nameType(text, name);
      elements.add(new VisibleElement(name, type == null ? WeaveType.ANY : type));
    }
    return elements.toArray(new VisibleElement[0]);
  }

  public WeaveType typeOf(int startOffset, int endOffset) {
    String text = text();
    String expression = text.substring(Math.max(0, startOffset), Math.min(text.length(), endOffset)).trim();
    WeaveType type = nameType(text, expression);
    return type != null ? type : literalType(expression);
  }

  /** The script's leading documentation comment ({@code /** ... *}{@code /}). */
  public Option<WeaveDoc> documentation() {
    Matcher matcher = Pattern.compile("(?s)^\\s*/\\*\\*(.*?)\\*/").matcher(text());
    if (!matcher.find()) {
      return Option.empty();
    }
    return Option.apply(new WeaveDoc(matcher.group(1).replaceAll("(?m)^\\s*\\* ?", "").trim()));
  }

  public FunctionDefinition[] availableFunctions() {
    List<FunctionDefinition> functions = new ArrayList<>();
    Matcher matcher = FUNCTION.matcher(text());
    while (matcher.find()) {
      String parameters = matcher.group(2).trim();
      functions.add(new FunctionDefinition(matcher.group(1),
                                           parameters.isEmpty() ? new String[0] : parameters.split("\\s*,\\s*"), ""));
    }
    return functions.toArray(new FunctionDefinition[0]);
  }

  public Option<WeaveType> expectedOutput() {
    return expectedOutput;
  }
}
