/*
 * Checks both outcomes of the polling prober. A probe that first turns true on its third check is
 * polled exactly three times. A probe that only ever throws makes the check end in an
 * AssertionError that carries the exception's message once the prober gives up.
 */
package org.mule.tooling.client.test.utils.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class PollingProberTest {

  @Test
  void pollsUntilTheProbeIsSatisfiedOrFailsWithItsDescription() {
    AtomicInteger checks = new AtomicInteger();
    new PollingProber(5000, 10).check(new JUnitLambdaProbe(() -> checks.incrementAndGet() == 3));
    assertEquals(3, checks.get());

    AssertionError error = assertThrows(AssertionError.class, () -> new PollingProber(200, 20).check(new JUnitLambdaProbe(() -> {
      throw new IllegalStateException("agent not up");
    })));
    assertEquals("agent not up", error.getMessage());
  }
}
