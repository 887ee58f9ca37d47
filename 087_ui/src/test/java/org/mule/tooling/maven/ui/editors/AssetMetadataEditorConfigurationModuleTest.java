/*
 * Round-trips AssetMetadataEditorConfiguration lists through a Jackson ObjectMapper with the
 * module registered. Each entry becomes an object with "key" and "value", where the value is
 * either a string or an array of strings.
 */
package org.mule.tooling.maven.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The tags, categories and custom fields the publish wizard writes into the pom and reads back.
 */
class AssetMetadataEditorConfigurationModuleTest {

  private final ObjectMapper mapper = new ObjectMapper().registerModule(new AssetMetadataEditorConfigurationModule());

  @Test
  void customFieldsGoToThePomAndComeBack() throws Exception {
    // The first entry uses the single-value constructor and the second the list constructor.
    String json = mapper.writeValueAsString(List.of(new AssetMetadataEditorConfiguration("owner", "sales"),
        new AssetMetadataEditorConfiguration("regions", List.of("eu", "us"))));

    // A single value is written as a plain JSON string, while a list such as eu, us becomes the
    // array ["eu","us"].
    assertEquals("[{\"key\":\"owner\",\"value\":\"sales\"},{\"key\":\"regions\",\"value\":[\"eu\",\"us\"]}]", json);
    List<AssetMetadataEditorConfiguration> read =
        mapper.readValue(json, new TypeReference<List<AssetMetadataEditorConfiguration>>() {});
    assertEquals("owner", read.get(0).getId());
    // A string value reads back with isList false; an array value reads back with isList true.
    assertFalse(read.get(0).isList());
    assertEquals("sales", read.get(0).getFirstValue());
    assertTrue(read.get(1).isList());
    assertEquals(List.of("eu", "us"), read.get(1).getValues());
  }

  @Test
  void aNumberInThePomIsReadAsText() throws Exception {
    List<AssetMetadataEditorConfiguration> read =
        mapper.readValue("[{\"key\":\"rank\",\"value\":3}]", new TypeReference<List<AssetMetadataEditorConfiguration>>() {});

    // The JSON number 3 is read back as the text "3".
    assertEquals("3", read.get(0).getFirstValue());
  }
}
