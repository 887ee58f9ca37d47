/*
 * Produces each ID as the string form of a fresh random UUID, so no counter or shared state is
 * needed.
 */
package org.mule.tooling.model.messageflow;

import java.util.UUID;

public class DefaultComponentIdGenerator implements ComponentIdGenerator {

    @Override
    public String generate() {
        return UUID.randomUUID().toString();
    }

}
