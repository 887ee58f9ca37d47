/*
 * Static helpers for language-server tests. They convert between zero-based LSP positions and
 * character offsets, load resource files as URIs or strings, and normalize file URIs. They also
 * assert processing times reported by telemetry and parse suggestion files into
 * position-to-proposals maps. Outline checks run buildStructureTree, then dumpStructureToJSON,
 * then compareStructureRoot, which walks the expected and actual trees recursively and matches
 * children by name, flags, kind and ranges regardless of their order. The only shared state is the
 * OS name, read once at class load.
 */
package org.mule.alsp.testapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.lsp4e.outline.SymbolsModel;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.mule.alsp.telemetry.TelemetryEvent;
import org.mule.alsp.telemetry.TelemetryManager;
import org.mule.alsp.telemetry.TelemetryMessageTypes;

public class TestUtils {

  private static final String KIND = "kind";
  private static final String SELECTION_RANGE = "selectionRange";
  private static final String DEPRECATED = "deprecated";
  private static final String NAME = "name";
  private static final String CHILDREN = "children";
  private static final String RANGE = "range";
  private static final String START = "start";
  private static final String LINE = "line";
  private static final String CHARACTER = "character";
  private static final String RESULT = "result";
  /**
   * Lower-cased once so that isWindows can use a plain contains check.
   */
  private static String OS_NAME = System.getProperty("os.name")
      .toLowerCase();

  private TestUtils() {}

  public static int toOffset(Position position, String content) {
    return getOffset(position.getLine() + 1, position.getCharacter() + 1, content);
  }

  /**
   * Sums the length of every line before the target row, counting each line terminator as one
   * character, then adds the column. A negative row or column yields -1.
   */
  private static int getOffset(int row, int column, String content) {
    if (row >= 0 && column >= 0) {
      int offset = column;
      BufferedReader reader = new BufferedReader(new StringReader(content));

      for (int i = 1; i < row; ++i) {
        try {
          // A StringReader does not really fail, but an IOException would just stop the walk early
          // and keep the partial sum.
          offset += reader.readLine().length() + 1;
        } catch (IOException e) {
          break;
        }
      }

      // Undoes the one-based column so the result is a zero-based offset.
      return offset - 1;
    }
    return -1;
  }

  /**
   * Inverse of toOffset. It reads the text before the offset line by line, so row ends as the
   * index of the last line and column as that line's length. An offset at or past the end is
   * clamped to the last character. For offset 0 the cut is empty, no line is read and the row
   * stays -1.
   */
  public static Position toPosition(int offset, String content) {
    if (offset < 0) {
      return new Position(-1, -1);
    }
    if (offset >= content.length()) {
      offset = content.length() - 1;
    }
    String cut = content.substring(0, offset);
    BufferedReader reader = new BufferedReader(new StringReader(cut));
    int row = -1;
    int column = 0;
    // readLine drops a trailing newline without yielding an empty line, so that case is handled
    // separately. Example: "ab\ncd" at offset 3 cuts to "ab\n", the loop gives (0, 2) and this
    // flag moves it to (1, 0).
    boolean lastEmpty = cut.endsWith("\n");

    try {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        ++row;
        column = line.length();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (lastEmpty) {
      ++row;
      column = 0;
    }
    return new Position(row, column);
  }

  /**
   * Reads the file as UTF-8. Any IOException returns an empty string, so a missing file and an
   * empty file look the same.
   */
  public static String readFile(URI file) {
    try {
      return FileUtils.readFileToString(new File(file), StandardCharsets.UTF_8.name());
    } catch (IOException e) {
      return "";
    }
  }

  /**
   * Deletes every asterisk from the content.
   */
  public static String removePlaceholder(String content) {
    return content.replace("*", "");
  }

  /**
   * Loads the symbols into a fresh model whose URI is set to a fixed test URI before update is
   * called.
   */
  public static SymbolsModel buildStructureTree(List<Either<SymbolInformation, DocumentSymbol>> infos, URI uri) {
    SymbolsModel symbolsModel = new SymbolsModel();
    symbolsModel.setUri(URI.create("test://test"));
    symbolsModel.update(infos);
    return symbolsModel;
  }

  public static JSONObject dumpStructureToJSON(SymbolsModel tree, TextDocumentIdentifier id) {
    JSONObject object = new JSONObject();
    // Keeps only elements that wrap a DocumentSymbol. Other entries, such as SymbolInformation
    // ones, are left out of the dump.
    List<DocumentSymbol> elements = Arrays.asList(tree.getElements()).stream()
        .filter(obj -> obj instanceof SymbolsModel.DocumentSymbolWithFile)
        .map(obj -> ((SymbolsModel.DocumentSymbolWithFile) obj).symbol)
        .collect(Collectors.toList());
    JSONArray result = new JSONArray();

    // The envelope mirrors a JSON-RPC response with fixed jsonrpc and id values, so it can be
    // compared with stored expected files.
    object.put("jsonrpc", "2.0");
    object.put("id", "2");
    object.put(RESULT, result);
    elements.forEach(item -> result.put(dumpStructureToJSON(tree, item, id)));

    return object;
  }

  /**
   * Recursively dumps one symbol: name, numeric kind, range and selectionRange (each as start and
   * end line/character), deprecated, detail and children.
   */
  private static JSONObject dumpStructureToJSON(SymbolsModel tree, DocumentSymbol item, TextDocumentIdentifier id) {
    JSONObject object = new JSONObject();
    JSONArray array = new JSONArray();

    object.put(NAME, item.getName());
    object.put(KIND, item.getKind().getValue());

    JSONObject range = new JSONObject();

    object.put(RANGE, range);

    JSONObject start = new JSONObject();

    start.put(LINE, item.getRange().getStart().getLine());
    start.put(CHARACTER, item.getRange().getStart().getCharacter());

    range.put(START, start);

    JSONObject end = new JSONObject();

    end.put(LINE, item.getRange().getEnd().getLine());
    end.put(CHARACTER, item.getRange().getEnd().getCharacter());

    range.put("end", end);

    // The range, start and end variables are reused for the selectionRange after the first range
    // is attached.
    range = new JSONObject();

    object.put(SELECTION_RANGE, range);
    start = new JSONObject();

    start.put(LINE, item.getSelectionRange().getStart().getLine());
    start.put(CHARACTER, item.getSelectionRange().getStart().getCharacter());

    range.put(START, start);
    end = new JSONObject();

    end.put(LINE, item.getSelectionRange().getEnd().getLine());
    end.put(CHARACTER, item.getSelectionRange().getEnd().getCharacter());

    range.put("end", end);
    object.put(DEPRECATED, item.getDeprecated());
    object.put("detail", item.getDetail());
    // The children key is always written, as an empty array when there are none, so compareItem
    // always finds an array.
    object.put(CHILDREN, array);

    if (!item.getChildren().isEmpty()) {
      item.getChildren().forEach(it -> array.put(dumpStructureToJSON(tree, it, id)));
    }

    return object;
  }

  public static void compareStructureRoot(JSONObject expected, JSONObject actually,
                                          String testName) {
    // The body ignores the key. The result arrays are compared once for every top-level key of
    // expected, and not at all if expected has no keys. A missing result counts as an empty array.
    expected.keySet().forEach(key -> {
      JSONArray ch1 = expected.has(RESULT) ? expected.getJSONArray(RESULT) : new JSONArray();
      JSONArray ch2 = actually.has(RESULT) ? actually.getJSONArray(RESULT) : new JSONArray();

      compareArrays(ch1, ch2, "", testName);
    });
  }

  private static void compareItem(JSONObject expected, JSONObject actually, String parentName,
                                  String testName) {
    JSONArray ch1 = expected.has(CHILDREN) ? expected.getJSONArray(CHILDREN) : new JSONArray();
    JSONArray ch2 = actually.has(CHILDREN) ? actually.getJSONArray(CHILDREN) : new JSONArray();

    compareArrays(ch1, ch2, parentName, testName);
  }

  /**
   * After asserting equal lengths, it pairs each expected item with the first actual item that
   * isEqualItems accepts, then recurses into each pair's children. Matched actual items are not
   * removed, so one actual item can satisfy several identical expected items.
   */
  private static void compareArrays(JSONArray expected, JSONArray actually, String parentName,
                                    String testName) {
    Assert.assertEquals("children length of '" + parentName + "' should be equal",
        expected.length(), actually.length());

    List<JSONObject> l1 = new ArrayList<JSONObject>();
    List<JSONObject> l2 = new ArrayList<JSONObject>();

    for (int i = 0; i < expected.length(); i++) {
      JSONObject exp = expected.getJSONObject(i);
      l1.add(exp);
      JSONObject similar = null;
      boolean found = false;

      for (int j = 0; j < actually.length(); j++) {
        JSONObject obj = actually.getJSONObject(j);
        // A same-name candidate is remembered even when other fields differ, so that a failure
        // shows the closest item. A later item with the same name replaces an earlier one.
        if (exp.optString(NAME).equals(obj.optString(NAME))) {
          similar = obj;
        }
        if (isEqualItems(exp, obj)) {
          similar = obj;
          l2.add(obj);
          found = true;
          break;
        }
      }
      if (!found) {
        System.out.println("NOT FOUND FOR \n" + (exp != null ? exp.toString(2) : "<null>"));
        // Because no equal item was found, the texts differ here and this assertion fails,
        // printing both objects pretty-printed with an indent of 2 (or null when no name matched).
        Assert.assertEquals(testName, asString(exp), asString(similar));
      }
    }
    // Any miss already threw above, so both lists hold one entry per expected item, in expected
    // order.
    Assert.assertEquals("children of '" + parentName + "' should be equal", l1.size(), l2.size());
    for (int i = 0; i < expected.length(); i++) {
      compareItem(l1.get(i), l2.get(i), l1.get(i).optString(NAME), testName);
    }

  }

  public static String asString(JSONObject item) {
    if (item == null)
      return null;
    return item.toString(2);
  }

  /**
   * Compares name, deprecated, kind, range and selectionRange. Detail is not compared, and
   * children are handled by the recursion in compareArrays.
   */
  private static boolean isEqualItems(JSONObject expected, JSONObject actually) {
    if (!expected.getString(NAME).equals(actually.getString(NAME))) {
      return false;
    }
    if (expected.getBoolean(DEPRECATED) != actually.getBoolean(DEPRECATED)) {
      return false;
    }
    if (expected.getInt(KIND) != actually.getInt(KIND)) {
      return false;
    }

    if (!isRangeEqual(RANGE, expected, actually)) {
      return false;
    }
    if (!isRangeEqual(SELECTION_RANGE, expected, actually)) {
      return false;
    }
    return true;
  }

  /**
   * The expected side is read without checks and must contain the full range. On the actual side,
   * a missing range, start, line or character makes the ranges unequal, while end is read
   * directly.
   */
  private static boolean isRangeEqual(String rangeName, JSONObject expected, JSONObject actually) {
    JSONObject rangeExpected = expected.getJSONObject(rangeName);

    if (!actually.has(rangeName)) {
      return false;
    }

    JSONObject rangeActual = actually.getJSONObject(rangeName);

    if (!rangeActual.has(START)) {
      return false;
    }

    JSONObject rangeActualStart = rangeActual.getJSONObject(START);

    if (!rangeActualStart.has(LINE)
        || rangeActualStart.getInt(LINE) != rangeExpected.getJSONObject(START).getInt(LINE)) {
      return false;
    }
    if (!rangeActualStart.has(CHARACTER) || rangeActualStart.getInt(
        CHARACTER) != rangeExpected.getJSONObject(START).getInt(CHARACTER)) {
      return false;
    }

    JSONObject rangeActualEnd = rangeActual.getJSONObject("end");

    if (!rangeActualEnd.has(LINE)
        || rangeActualEnd.getInt(LINE) != rangeExpected.getJSONObject("end").getInt(LINE)) {
      return false;
    }
    if (!rangeActualEnd.has(CHARACTER) || rangeActualEnd.getInt(
        CHARACTER) != rangeExpected.getJSONObject("end").getInt(CHARACTER)) {
      return false;
    }

    return true;
  }

  public static String patchUriString(String uri) {
    return uri.startsWith("file:/")
        ? uri.replaceFirst("file:(/)+", "file:///")
        : "file://" + uri;
  }

  public static String patchUri(URI uri) {
    String uriString = uri.toString();
    return uriString.startsWith("file:/")
        ? uriString.replaceFirst("file:(/)+", "file:///")
        : "file://" + uri;
  }

  /**
   * Natural lexicographic order by UTF-16 code units. A null argument throws.
   */
  public static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {

    @Override
    public int compare(String s1, String s2) {
      return s1.compareTo(s2);
    }
  };

  public static boolean isWindows() {
    return (OS_NAME.contains("win"));
  }

  /**
   * A relative path is resolved against the working directory, and File.toURI makes it absolute.
   */
  public static URI getURI(String filepath) {
    File file = new File(filepath);
    return file.toURI();
  }

  public static URI resolvedURI(String filepath) {
    return getURI("src/test/resources/" + filepath);
  }
  
  /**
   * Formats the range as "startLine, startChar, endLine, endChar".
   */
  public static String locationToString(Location location) {
    return location.getRange().getStart().getLine() + ", " +
        location.getRange().getStart().getCharacter() + ", " +
        location.getRange().getEnd().getLine() + ", " +
        location.getRange().getEnd().getCharacter();
  }

  /**
   * A limit of 0 disables the check, and a URI with no recorded timing passes silently. Recorded
   * timings are taken as milliseconds and converted to the given unit before the strict less-than
   * check.
   */
  public static void assertTiming(TelemetryManager telemetryManager, String uriString, long timeLimit, TimeUnit unit) {
    if (timeLimit == 0) {
      return;
    }
    Long timing = telemetryManager.getTimings().get(uriString);
    if (timing != null) {
      // TimeUnit.convert truncates. For example, 1999 ms in SECONDS becomes 1 and passes a limit
      // of 2.
      Long convertedTiming = unit.convert(timing, TimeUnit.MILLISECONDS);
      Assert.assertTrue(String.format("Processing time %d of %s below required limit (%d)", convertedTiming, uriString, timeLimit), convertedTiming < timeLimit);
    }
  }

  /**
   * Waits for the telemetry event of the given type and id through tryGetEvent, asserts that it
   * arrived, and checks its time, converted from milliseconds, against the limit.
   */
  public static void assertTelemetry(TestTelemetryManager telemetryManager, String id, long timeLimit, TimeUnit unit, TelemetryMessageTypes messageType, Wrapper<Long> time) {
    TelemetryEvent actual = null;
    try {
      actual = telemetryManager.tryGetEvent(id, timeLimit, messageType, true);
    } 
    catch(InterruptedException e) {
      Assert.fail(e.getMessage());
      Thread.currentThread().interrupt();
    }
    Assert.assertNotNull(String.format("Telemetry %s event should happen for %s, but was null", messageType.name(), id), actual);
    if (actual != null) {
      Long convertedTiming = unit.convert(actual.getTime(), TimeUnit.MILLISECONDS);
      if (time != null) {
        // The time is stored before the assertion, so the caller receives it even when the limit
        // check then fails.
        time.setObject(convertedTiming);
      }
      Assert.assertTrue(String.format("Processing time %d of %s for %s below required limit (%d)", convertedTiming, messageType.name(), id, timeLimit), convertedTiming < timeLimit);
    }
  }
  
  /**
   * Mutable holder that lets assertTelemetry hand a measured time back through a parameter.
   */
  public static class Wrapper<T> {
    private T object;

    public T getObject() {
      return object;
    }

    public void setObject(T object) {
      this.object = object;
    }
  }
  
  /**
   * Appends to the last element of the list, which must not be empty. It returns the previous
   * value from List.set, not the new text.
   */
  private static String addToCurrentLine(List<String> list, String toAdd) {
    return list.set(list.size()-1, list.get(list.size() - 1).concat(toAdd));
  }
  
  /**
   * Entries have the form "row:column - p1;p2", and lines without that prefix continue the
   * previous entry. A missing file yields an empty map, or, when rewriteExpected is set, a single
   * dummy entry at 4:0. A later entry for the same position replaces an earlier one.
   */
  public static Map<Position, List<String>> parseSuggestionFile(URI suggestionFileURI, boolean rewriteExpected) throws IOException {
    Map<Position, List<String>> proposalItems = null;
    File proposalItemsFile = new File(suggestionFileURI);
    List<String> proposalItemsLines = new ArrayList<String>();
    if (proposalItemsFile.exists()) {
      List<String> lineList = Files.readAllLines(proposalItemsFile.toPath(), Charset.defaultCharset());
      for(String line:lineList) {
        // lines without a leading "row:column - " continue the previous entry
        if (line == null || !line.matches("\\d+:\\d+\\s-\\s.*")) {
          if (line != null) {
            // A continuation line before any entry line would reach addToCurrentLine with an empty
            // list and throw.
            addToCurrentLine(proposalItemsLines, "\n");
            addToCurrentLine(proposalItemsLines, line);
          }
        }
        else {
          if (proposalItemsLines.size() > 0) {
            // Each new entry ends the previous one with a newline. For example, "3:5 - a;b"
            // followed by another entry yields the proposals "a" and "b\n".
            addToCurrentLine(proposalItemsLines, "\n");
          }
          proposalItemsLines.add(line);
        }
      }
    }
    proposalItems = new HashMap<>();
    if (rewriteExpected && proposalItemsLines.isEmpty()) {
      proposalItemsLines.add("4:0 - dummy");
    }
    for (String line:proposalItemsLines) {
      // DOTALL lets the proposal group span the newlines joined into the entry.
      Pattern p = Pattern.compile("(\\d+:\\d+)\\s-\\s(.*)", Pattern.MULTILINE | Pattern.DOTALL);
      Matcher m = p.matcher(line);
      if (m.matches()) {
        String[] positionStrings = m.group(1).split(":");
        Position position = new Position(Integer.parseInt(positionStrings[0].trim()), Integer.parseInt(positionStrings[1].trim()));
        String proposalsAsString = m.group(2); 
        List<String> proposals = new ArrayList<String>();
        // split drops trailing empty strings, and the copy makes the list mutable.
        proposals.addAll(Arrays.asList(proposalsAsString.split(";")));
        proposalItems.put(position, proposals);
      }
    }
    return proposalItems;
  }
}
