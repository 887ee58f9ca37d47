/*
 * Tests WeaveEngineHelper and DataFormatManagerHelper: splitting a DataWeave object script into
 * ordered key and value source text, reading format options by media type or name, and listing
 * media types, metadata formats and the format for a file extension.
 */
package org.mule.tooling.weave.internal.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.KeyValuePairsResult;
import org.mule.tooling.weave.engine.DataFormatManagerHelper;
import org.mule.tooling.weave.engine.ModuleOption;

/** The DataWeave engine helper's own jobs: properties scripts, data formats and their options, media types. */
class WeaveEngineHelperTest {

  private final WeaveEngineHelper helper = new WeaveEngineHelper();

  @Test
  void readsTheKeyValuePairsOfAPropertiesScript() {
    // Keys keep their source form: a quoted key keeps its quotes, and a parenthesised dynamic key
    // loses its parentheses. Values stay unevaluated text, nested objects included. The comma
    // inside the quoted key must not split the pair.
    KeyValuePairsResult result = helper.parseKeyValuePairs("{host: \"localhost\", \"max, size\": vars.size * 2, (p.name): {a: 1}}");

    assertTrue(result.isSuccess());
    Map<String, String> pairs = result.getKeyValuePairs().get();
    // Key order follows the order in the script.
    assertEquals(List.of("host", "\"max, size\"", "p.name"), List.copyOf(pairs.keySet()));
    assertEquals("vars.size * 2", pairs.get("\"max, size\""));
    assertEquals("{a: 1}", pairs.get("p.name"));
  }

  @Test
  void refusesAScriptThatIsNotKeyValuePairs() {
    // A field with no value and an unbalanced bracket both make parsing fail.
    assertFalse(helper.parseKeyValuePairs("{host: \"localhost\", port}").isSuccess());
    assertFalse(helper.parseKeyValuePairs("{host: [1, 2}").isSuccess());
  }

  @Test
  void givesTheOptionsOfADataFormatByMediaTypeOrName() {
    // Options are keyed by name for lookup; Collectors.toMap would throw if a format listed the
    // same option name twice.
    Map<String, ModuleOption> writer = helper.getWriterOptions("application/json").stream()
        .collect(Collectors.toMap(ModuleOption::getName, o -> o));
    assertTrue(writer.get("indent").isBoolean());
    // The default comes back as a Boolean, not as the string "true".
    assertEquals(true, writer.get("indent").getDefaultValue());
    assertEquals(List.of("arrays", "objects", "everywhere"), writer.get("skipNullOn").getPossibleValues());

    // A format can be named by its media type or its short name, and both give the same number of
    // options.
    assertEquals(helper.getReaderOptions("application/csv").size(), helper.getReaderOptions("csv").size());
    // An unknown media type gives an empty list, not an exception.
    assertTrue(helper.getReaderOptions("application/unknown").isEmpty());
  }

  @Test
  void listsTheMediaTypesAndMetadataFormats() {
    List<String> mimeTypes = helper.getMimeTypeManager().getMimeTypes();
    assertTrue(mimeTypes.contains("application/json") && mimeTypes.contains("image/png"));
    // The media type list must already be sorted.
    assertEquals(mimeTypes.stream().sorted().collect(Collectors.toList()), mimeTypes);

    assertEquals("Csv", DataFormatManagerHelper.getMetadataFormats().stream()
        .filter(f -> f.getId().equals("csv")).findFirst().get().getLabel().get());
    // The "yml" extension maps to the format whose default media type is application/yaml.
    assertEquals("application/yaml",
        DataFormatManagerHelper.getDataFormatByExtension("yml").get().defaultMimeType().toString());
  }
}
