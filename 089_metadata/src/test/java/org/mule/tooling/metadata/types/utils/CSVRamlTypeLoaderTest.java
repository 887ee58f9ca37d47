/*
 * Feeds RAML scripts from the CSV editor to the loader. One script declares an object row with two
 * properties, the second optional. The other holds only a comment. The loader's result is
 * optional, so a script without a type gives an empty result rather than an error.
 */
package org.mule.tooling.metadata.types.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;

/**
 * The CSV editor's RAML script: a RAML type that declares one row becomes a CSV document, an array of such rows.
 */
class CSVRamlTypeLoaderTest {

  @Test
  void aRamlRowTypeBecomesACsvArrayOfRows() {
    // The trailing ? marks name as optional. load takes null here, so no project or context is
    // needed.
    MetadataType type = new CSVRamlTypeLoader("type: object\nproperties:\n  id: integer\n  name?: string\n").load(null).get();

    assertEquals(MetadataFormat.CSV, type.getMetadataFormat());
    // Both the array and its row type must be CSV, so the format reaches the element type as well.
    ObjectType row = (ObjectType) ((ArrayType) type).getType();
    assertEquals(MetadataFormat.CSV, row.getMetadataFormat());
    List<String> columns = row.getFields().stream().map(field -> field.getKey().getName().getLocalPart()).collect(Collectors.toList());
    // The column is name, without the optional marker, and columns keep declaration order.
    assertEquals(List.of("id", "name"), columns);
  }

  @Test
  void aScriptThatDeclaresNoTypeGivesNone() {
    // A script with no declared type gives an empty optional, not an exception.
    assertFalse(new CSVRamlTypeLoader("# nothing but a comment\n").load(null).isPresent());
  }
}
