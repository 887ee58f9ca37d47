/*
 * Checks how WeaveTypesConvertersUtils.fromMap splits a map from binding names to types. A name
 * with one "::" goes into the module named before it, under the element named after it. Other
 * names become plain identifiers, a null map gives no identifiers, and a name with two separators
 * throws IllegalArgumentException.
 */
package org.mule.tooling.dfl.ui.datasense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;

/**
 * The DataSense bindings of a flow as the DataWeave editors hand them to the language service: "module::name" entries
 * become elements of their module, the others plain names.
 */
class WeaveTypesConvertersUtilsTest {

  private final MetadataType string = BaseTypeBuilder.create(MetadataFormat.JAVA).stringType().build();
  private final MetadataType number = BaseTypeBuilder.create(MetadataFormat.JAVA).numberType().build();

  @Test
  void qualifiedNamesAreGroupedByModuleAndTheRestArePlainBindings() {
    // A LinkedHashMap fixes the input order, so the list assertions below can check order. The two
    // "lib" entries are split by a plain name, which shows that they still land in one module.
    Map<String, MetadataType> bindings = new LinkedHashMap<>();
    bindings.put("lib::upper", string);
    bindings.put("count", number);
    bindings.put("lib::lower", string);
    bindings.put("util::now", number);

    TypeBindings result = WeaveTypesConvertersUtils.fromMap(bindings);

    assertEquals(List.of("count"), List.copyOf(result.identifiers()));
    // Modules come out in the order their first entry appears, and each module keeps its elements
    // in input order.
    assertEquals(List.of("lib", "util"), result.modules().stream().map(ModuleDefinition::getName).collect(Collectors.toList()));
    assertEquals(List.of("upper", "lower"), List.copyOf(result.lookupModule("lib").get().elements().keySet()));
  }

  @Test
  void noMapGivesNoBindingsAndANameOfThreePartsIsRefused() {
    assertEquals(0, WeaveTypesConvertersUtils.fromMap(null).identifiers().size());
    // Map.of gives a one-entry map; its three-part name is refused rather than split.
    assertThrows(IllegalArgumentException.class, () -> WeaveTypesConvertersUtils.fromMap(Map.of("a::b::c", string)));
  }
}
