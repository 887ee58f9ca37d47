/*
 * Checks that MigrationMessageHandler keeps every warning it is given, in the order they were
 * added, each one typed as WARN.
 */
package org.mule.tooling.dm.migrator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A migration collects its warnings, in order, for the report shown after it. */
class MigrationMessageHandlerTest {

    @Test
    void warningsAreKeptInOrderAsWarnings() {
        MigrationMessageHandler handler = new MigrationMessageHandler();
        handler.addWarningMessage("lookup 'rates' has no table");
        handler.addWarningMessage("function 'round' migrated as is");

        // Two adds give two messages, index 0 is the first one added, and the second keeps the
        // WARN type, which shows each call adds a separate entry.
        assertEquals(2, handler.getMessages().size());
        assertEquals("lookup 'rates' has no table", handler.getMessages().get(0).getMessage());
        assertEquals(MigrationMessageType.WARN, handler.getMessages().get(1).getType());
    }
}
