/*
 * Tests that the explorer comparator sorts elements by the index their provider gives them.
 * Strings handles strings and maps pom.xml through its predicate to 10; Numbers handles integers.
 * An element neither provider handles must come last.
 */
package org.mule.tooling.platform.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.mule.tooling.utils.Pair;

/** The package explorer's order: providers give each element its index, exceptions first, unknown elements last. */
class ExplorerComparatorTest {

  /**
   * pom.xml matches the predicate and gets 10; every other string is expected at FILE_INDEX.
   */
  static class Strings extends ExplorerElementOrderProvider {
    Strings() {
      super(Arrays.asList(new Pair<Predicate<Object>, Integer>(e -> "pom.xml".equals(e), 10)));
    }

    public boolean handler(Object element) {
      return element instanceof String;
    }

    protected int getGenericOrder() {
      return FILE_INDEX;
    }
  }

  /**
   * Built with no predicate list; every integer it handles is expected at FILE_INDEX's neighbour
   * FOLDER_INDEX.
   */
  static class Numbers extends ExplorerElementOrderProvider {
    public boolean handler(Object element) {
      return element instanceof Integer;
    }

    protected int getGenericOrder() {
      return FOLDER_INDEX;
    }
  }

  @Test
  void elementsSortByTheirProvidersIndexAndUnhandledOnesLast() {
    ExplorerComparator comparator = new ExplorerComparator() {
      protected List<ExplorerElementOrderProvider> getOrderProviders() {
        return Arrays.asList(new Strings(), new Numbers());
      }
    };
    // 3.5 is a Double, which neither provider handles. The expected order puts 10 before
    // FOLDER_INDEX and FOLDER_INDEX before FILE_INDEX.
    List<Object> elements = new ArrayList<>(Arrays.asList(3.5, "mule-artifact.json", 7, "pom.xml"));

    elements.sort(comparator);

    assertEquals(Arrays.asList("pom.xml", 7, "mule-artifact.json", 3.5), elements);
  }
}
