/*
 * Compares the simple types the editor offers with those rebuilt from a saved name, then sends a
 * string type through the JAVA and RAML converter and back. The offered types are wrapped in
 * proxies with no annotations, the same form buildSimpleType is expected to return, so the
 * equality checks compare like with like.
 */
package org.mule.tooling.metadata.datasense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.MetadataTypeProxy;
import org.mule.tooling.metadata.types.converters.IMetadataTypeConverter;
import org.mule.tooling.metadata.types.converters.MetadataTypeConverters;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;

/**
 * A simple custom type saved from its name is found again among the types the simple type editor offers, which
 * are built from the type builder: an integer is the editor's Integer, not its Number.
 */
class SimpleTypeMetadataTypeUtilsTest {

  @Test
  void aSavedSimpleTypeIsTheEditorsTypeOfTheSameName() {
    BaseTypeBuilder builder = new BaseTypeBuilder(MetadataFormat.JAVA);
    // The integer variant of the number builder is wrapped with an empty annotation map, as is the
    // plain number type below.
    MetadataType offeredInteger = MetadataTypeProxy.proxying(builder.numberType().integer().build(), new HashMap<>());
    MetadataType offeredNumber = MetadataTypeProxy.proxying(builder.numberType().build(), new HashMap<>());

    // The name integer must map to the integer-marked number type.
    MetadataType savedInteger = SimpleTypeMetadataTypeUtils.buildSimpleType("integer");

    assertEquals(offeredInteger, savedInteger);
    // An integer must differ from a plain number; otherwise both names would resolve to the same
    // editor entry.
    assertNotEquals(offeredNumber, savedInteger);
    assertEquals(offeredNumber, SimpleTypeMetadataTypeUtils.buildSimpleType("number"));
  }

  @Test
  void aNewTypesDefaultSimpleTypeIsWrittenToItsDefinitionAndReadBack() {
    MetadataType added = SimpleTypeMetadataTypeUtils.buildSimpleType("string");
    // A JAVA format with RAML origin is the pair a new simple type is stored under. get() fails if
    // no converter is registered for it.
    IMetadataTypeConverter converter = MetadataTypeConverters.getConverter(MetadataTypeFormat.APPLICATION_JAVA, MetadataTypeOrigin.RAML).get();

    MetadataTypeDefinition definition = converter.toMetadataTypeDefinition(added);

    // The origin recorded on the definition comes from the converter, not from the type.
    assertEquals(MetadataTypeOrigin.RAML, definition.getOrigin());
    // A null project suffices, and the rebuilt type must equal the original, annotations included.
    assertEquals(added, converter.toMetadataType(null, definition));
  }
}
