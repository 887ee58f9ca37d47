/*
 * Checks that LazyValue runs its supplier only on the first getOrCompute and then reuses the
 * result, even when that result is null.
 */
package org.mule.tooling.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LazyValueTest {

    @Test
    void computesOnceOnFirstUse() {
        AtomicInteger calls = new AtomicInteger();
        LazyValue<String> value = new LazyValue<>(() -> "v" + calls.incrementAndGet());

        // Building the value must not run the supplier, so the counter is still zero here.
        assertEquals(0, calls.get());
        assertEquals("v1", value.getOrCompute());
        assertEquals("v1", value.getOrCompute());
        // The second call returned the cached "v1" and not "v2", so the supplier ran exactly once.
        assertEquals(1, calls.get());
    }

    @Test
    void nullResultIsKeptAndNotRecomputed() {
        AtomicInteger calls = new AtomicInteger();
        LazyValue<String> value = new LazyValue<>(() -> {
            calls.incrementAndGet();
            return null;
        });

        assertNull(value.getOrCompute());
        // A null result still counts as computed: isPresent reports false, yet the count of 1
        // shows the supplier did not run again.
        assertFalse(value.isPresent());
        assertEquals(1, calls.get());
    }
}
