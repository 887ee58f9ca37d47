/*
 * Checks that the documentation descriptor reader turns JSON into descriptors. The shipped core
 * file must give one link per core component. Descriptors with no id, or with no link entry that
 * has a link value, are left out. Empty, truncated or non-array input must surface as an
 * IOException rather than as an empty list.
 */
package org.mule.tooling.contextual.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.modules.core.contextualhelp.DocumentationDescriptor;

class DocumentationDescriptorDeserializerTest {

  private static final String CORE = "http://www.garletia.org/schema/mule/core/";

  private final DocumentationDescriptorDeserializer deserializer = new DocumentationDescriptorDeserializer();

  @Test
  void theShippedDescriptorsGiveALinkForEachCoreComponent() throws IOException {
    // the file the activator reads from the bundle's resources folder
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("resources/core.json")) {
      // Collectors.toMap throws IllegalStateException on a repeated id, so a duplicate descriptor
      // in the shipped file would fail here; the first link stands for each component.
      Map<String, String> links = deserializer.deserialize(in).stream()
          .collect(Collectors.toMap(DocumentationDescriptor::getId, d -> d.getLinks().get(0).getLink()));

      assertEquals(Set.of(CORE + "flow", CORE + "logger", CORE + "set-payload"), links.keySet());
      assertEquals("https://docs.garletia.com/mule-runtime/latest/logger-component-reference", links.get(CORE + "logger"));
    }
  }

  @Test
  void descriptorsWithoutAnIdOrWithoutAnyLinkAreDropped() throws IOException {
    // Of the five entries only the last survives: the first has no id, the next two have no links
    // or an empty list, and the fourth's single link has a title but no link value.
    List<DocumentationDescriptor> descriptors = deserializer.deserialize(json("["
        + "{\"links\": [{\"link\": \"https://a\"}]},"
        + "{\"id\": \"no-links\"},"
        + "{\"id\": \"empty-links\", \"links\": []},"
        + "{\"id\": \"null-links\", \"links\": [{\"title\": \"t\"}]},"
        + "{\"id\": \"kept\", \"links\": [{\"title\": \"t\"}, {\"link\": \"https://b\"}]}]"));

    assertEquals(List.of("kept"), descriptors.stream().map(DocumentationDescriptor::getId).collect(Collectors.toList()));
    // A kept descriptor keeps all its links, including the one without a link value, so filtering
    // decides only whether the descriptor is kept.
    assertEquals(2, descriptors.get(0).getLinks().size());
  }

  @Test
  void anEmptyOrMalformedFileIsAReadFailure() {
    assertThrows(IOException.class, () -> deserializer.deserialize(json("")));
    assertThrows(IOException.class, () -> deserializer.deserialize(json("{\"id\": ")));
    // A single object where a list is expected also counts as a read failure, not as a one-element
    // list.
    assertThrows(IOException.class, () -> deserializer.deserialize(json("{\"id\": \"not-a-list\"}")));
  }

  private static InputStream json(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }
}
