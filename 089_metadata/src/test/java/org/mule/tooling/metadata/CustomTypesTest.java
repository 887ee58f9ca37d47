/*
 * Checks one trip of a JSON custom type through every form it takes. A type is inferred from an
 * example file and written as DataWeave text, which is parsed again. The type is then annotated,
 * turned into a definition by the converter chosen for JSON and WEAVE, and persisted to memory.
 * Finally it is loaded back and rebuilt. Each step is compared by top-level field names in order,
 * so a step that reorders or drops fields fails.
 */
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
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.metadata.annotations.ContentAnnotation;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.types.converters.IMetadataTypeConverter;
import org.mule.tooling.metadata.types.converters.MetadataTypeConverters;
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
    // The nested customer object counts as one field; only top-level names are compared, so its
    // inner name field is never checked.
    Path example = Files.writeString(folder.resolve("order.json"), "{\"id\": 7, \"customer\": {\"name\": \"Ann\"}, \"paid\": true}");
    MetadataType type = MetadataUtils.createMetadataFromJsonExample(example.toString());
    // The expected list is ordered, so inference must keep the example's key order.
    assertEquals(List.of("id", "customer", "paid"), fieldNames(type));

    String shape = new DataWeaveMetadataTypeWriter("Order").toString(type);
    // The reader must find a type under the same name the writer was given, or get() fails. Only
    // field names are compared, not field types.
    assertEquals(fieldNames(type), fieldNames(new DataWeaveTypeReader(shape, MetadataFormat.JSON).load("Order").get()));

    // as the JSON editor annotates it, and as the types file keeps it through the converter of its format and origin
    MetadataType edited = MetadataTypeProxy.proxying(type, Map.of(FormatAnnotation.class, new FormatAnnotation(MetadataTypeFormat.APPLICATION_JSON),
        OriginAnnotation.class, new OriginAnnotation(MetadataTypeOrigin.WEAVE), ContentAnnotation.class, new ContentAnnotation(shape),
        ExamplePathAnnotation.class, new ExamplePathAnnotation("examples/order.json")));
    // The converter is looked up by the same format and origin the annotations carry, and get()
    // fails if none is registered for that pair.
    IMetadataTypeConverter converter = MetadataTypeConverters.getConverter(MetadataTypeFormat.APPLICATION_JSON, MetadataTypeOrigin.WEAVE).get();
    MetadataTypeDefinition definition = converter.toMetadataTypeDefinition(edited);
    // The map key passed to write below and the key read back are also Order, so the name and key
    // agree.
    definition.setName("Order");
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    // The second argument is an empty list, so only the one type is written.
    new XMLCustomMetadataPersister().write(Map.of("Order", definition), List.of(), file);

    // The written bytes pass through a UTF-8 string and back before reading, so what is read is
    // the text form of the file.
    MetadataTypeDefinition read = new XMLCustomMetadataPersister()
        .read(new ByteArrayInputStream(file.toString(StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8))).getTypes().get("Order");
    assertEquals(shape, read.getContent());
    // A null project is enough to rebuild a WEAVE JSON type from its stored content.
    MetadataType readType = converter.toMetadataType(null, read);
    // a JSON type again (the dialog's JSON editor takes it), with its example
    assertEquals(MetadataFormat.JSON, readType.getMetadataFormat());
    assertEquals(fieldNames(type), fieldNames(readType));
    // The example path comes back from the file unchanged, so it is stored with the definition and
    // not derived from the content.
    assertEquals("examples/order.json", readType.getAnnotation(ExamplePathAnnotation.class).get().getPath());
  }

  /**
   * Casts to ObjectType, so a non-object type fails here. Yields each field key's local name in
   * field order.
   */
  private static List<String> fieldNames(MetadataType type) {
    return ((ObjectType) type).getFields().stream().map(field -> field.getKey().getName().getLocalPart()).collect(Collectors.toList());
  }
}
