/*
 * Builds one parameter collection whose children mix in and out prefixes, sorts it with
 * ParametersComparator and checks the resulting order. The prefix plays no part in the order; only
 * the number after ';' does.
 */
package org.mule.tooling.ui.modules.internal.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

class ParametersComparatorTest {

  private static final String IN = "@http://www.garletia.org/schema/mule/db/in-param";
  private static final String OUT = "@http://www.garletia.org/schema/mule/db/out-param";

  /** As the parameters table re-keys a parameter whose type changed: it keeps its row by its number. */
  @Test
  void parametersKeepTheirRowsByTheNumberAfterTheirPrefix() {
    PropertyCollectionMap input = new PropertyCollectionMap();
    input.addPropertyCollection(IN + ";30", new PropertyCollectionMap());
    input.addPropertyCollection(OUT + ";10", new PropertyCollectionMap());
    input.addPropertyCollection(IN + ";20", new PropertyCollectionMap());
    // "x" after ';' does not parse as a long, so the comparator gives this entry -1 and it sorts
    // ahead of every numbered one.
    input.addPropertyCollection(IN + ";x", new PropertyCollectionMap());
    PropertyCollection collection = input.asPropertyCollection();

    Collections.sort(collection.getPropertyCollections(), new ParametersComparator());

    List<String> names = collection.getPropertyCollections().stream().map(PropertyCollection::getName).collect(Collectors.toList());
    // Insertion order 30, 10, 20, x becomes x, 10, 20, 30. The out parameter at 10 lands between
    // in parameters, which shows that only the number is compared.
    assertEquals(List.of(IN + ";x", OUT + ";10", IN + ";20", IN + ";30"), names);
  }
}
