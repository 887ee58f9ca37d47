package org.mule.tooling.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;
import org.mule.tooling.metadata.types.persistence.XMLCustomMetadataPersister;
import org.mule.tooling.metadata.types.utils.DataWeaveMetadataTypeWriter;
import org.mule.tooling.metadata.types.utils.DataWeaveTypeReader;
import org.mule.tooling.metadata.utils.MetadataUtils;

/**
 * A JSON example becomes a metadata type, written as the DataWeave type its custom type keeps, saved in the
 * project's custom types file and read back from it.
 */
class CustomTypesTest {

  @Test
  void aJsonExampleBecomesACustomTypeThatTheTypesFileKeeps(@TempDir Path folder) throws Exception {
    Path example = Files.writeString(folder.resolve("order.json"), "{\"id\": 7, \"customer\": {\"name\": \"Ann\"}, \"paid\": true}");
    MetadataType type = MetadataUtils.createMetadataFromJsonExample(example.toString());
    assertEquals(List.of("id", "customer", "paid"), fieldNames(type));

    String shape = new DataWeaveMetadataTypeWriter("Order").toString(type);
    assertEquals(fieldNames(type), fieldNames(new DataWeaveTypeReader(shape, MetadataFormat.JSON).load("Order").get()));

    MetadataTypeDefinition definition = new MetadataTypeDefinition();
    definition.setName("Order");
    definition.setFormat(MetadataTypeFormat.APPLICATION_JSON);
    definition.setOrigin(MetadataTypeOrigin.EXAMPLE);
    definition.setContent(shape);
    definition.setAdditionalInformation(Map.of("exampleLocation", "order.json"));
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    new XMLCustomMetadataPersister().write(Map.of("Order", definition), List.of(), file);

    MetadataTypeDefinition read = new XMLCustomMetadataPersister()
        .read(new ByteArrayInputStream(file.toString(StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8))).getTypes().get("Order");
    assertEquals(MetadataTypeOrigin.EXAMPLE, read.getOrigin());
    assertEquals(shape, read.getContent());
    assertEquals("order.json", read.getAdditionalInformation().get("exampleLocation"));
  }

  private static List<String> fieldNames(MetadataType type) {
    return ((ObjectType) type).getFields().stream().map(field -> field.getKey().getName().getLocalPart()).collect(Collectors.toList());
  }
}
