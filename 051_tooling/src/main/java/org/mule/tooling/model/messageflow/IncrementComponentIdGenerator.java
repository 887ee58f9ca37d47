/*
 * Issues IDs as the decimal string of a counter, and the atomic increment keeps concurrent calls
 * distinct.
 */
package org.mule.tooling.model.messageflow;

import java.util.concurrent.atomic.AtomicLong;

public class IncrementComponentIdGenerator implements ComponentIdGenerator {

    /**
     * Starts at 0, so the first call to generate returns "1", the next "2", and so on.
     */
    private AtomicLong id = new AtomicLong();

    @Override
    public String generate() {
        return String.valueOf(id.incrementAndGet());
    }

}
