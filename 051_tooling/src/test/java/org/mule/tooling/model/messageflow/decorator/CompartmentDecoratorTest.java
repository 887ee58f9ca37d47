/*
 * Checks that hasOtherwiseLane reads the compartment's current lanes rather than a copy taken when
 * the decorator is built. A lane flagged as the choice's otherwise lane, even one added later,
 * makes it true, and each lane decorator reports its own lane's flag.
 */
package org.mule.tooling.model.messageflow.decorator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;

/**
 * The choice's canvas adds an otherwise lane only when its compartment has none: the decorator tells.
 */
class CompartmentDecoratorTest {

  @Test
  void aCompartmentHasAnOtherwiseLaneOnlyOnceOneOfItsLanesIsTheChoicesOtherwise() {
    Compartment compartment = new Compartment();
    CompartmentLane when = new CompartmentLane();
    compartment.getLanes().add(when);
    // The decorator is built while the compartment holds only the "when" lane.
    CompartmentDecorator decorator = new CompartmentDecorator(compartment, true);
    assertFalse(decorator.hasOtherwiseLane());

    CompartmentLane otherwise = new CompartmentLane();
    otherwise.setChoiceOtherwiseLane(true);
    compartment.getLanes().add(otherwise);
    // This lane was added after the decorator was built and still counts, so the decorator reads
    // the live lane list.
    assertTrue(decorator.hasOtherwiseLane());
    assertTrue(new CompartmentLaneDecorator<>(otherwise, true).isChoiceOtherwiseLane());
    assertFalse(new CompartmentLaneDecorator<>(when, true).isChoiceOtherwiseLane());
  }
}
