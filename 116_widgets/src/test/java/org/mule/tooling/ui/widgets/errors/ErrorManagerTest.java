/*
 * Checks how ErrorManager keeps issues grouped by key and announces changes. Each added issue and
 * each cleared key counts as one change, while a delete that removes nothing stays silent. The
 * issue helper builds descriptions that differ only in type and message, so the tests depend on
 * keys and types alone.
 */
package org.mule.tooling.ui.widgets.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ErrorManagerTest {

    private static ErrorDescription issue(ErrorType type, String message) {
        return new ErrorDescription(type, "Validation", message, "flow.xml");
    }

    @Test
    void issuesAreKeptPerKeyAndEveryChangeIsAnnounced() {
        ErrorManager<String, ErrorDescription> manager = new ErrorManager<>();
        AtomicInteger changes = new AtomicInteger();
        // The counter is registered before the adds, so it sees all three of them.
        manager.addListener(changes::incrementAndGet);

        manager.addIssue("doc1", issue(ErrorType.ERROR, "broken"));
        manager.addIssue("doc1", issue(ErrorType.WARNING, "odd"));
        manager.addIssue("doc2", issue(ErrorType.WARNING, "odd too"));

        assertTrue(manager.haveIssues("doc1"));
        // A null key and an unknown key both report no issues rather than failing.
        assertFalse(manager.haveIssues(null));
        assertFalse(manager.haveIssues("doc3"));
        // issuesSize counts across keys: two issues under doc1 plus one under doc2.
        assertEquals(3, manager.issuesSize());
        assertEquals(3, changes.get());

        manager.clearIssues("doc2");
        // Clearing doc2 is a single further notification, and doc1's two issues remain.
        assertEquals(4, changes.get());
        assertEquals(2, manager.issuesSize());
    }

    @Test
    void deletingTheLastMatchingIssueDropsTheKey() {
        ErrorManager<String, ErrorDescription> manager = new ErrorManager<>();
        manager.addIssue("doc", issue(ErrorType.WARNING, "odd"));
        AtomicInteger changes = new AtomicInteger();
        // Registered after the setup add, so the count covers only the deletes below.
        manager.addListener(changes::incrementAndGet);

        manager.deleteAll("doc", item -> item.getType() == ErrorType.ERROR);
        assertEquals(0, changes.get(), "nothing deleted, nothing announced");
        assertTrue(manager.areAll(item -> item.getType() == ErrorType.WARNING));

        manager.deleteAll("doc", item -> item.getType() == ErrorType.WARNING);
        assertEquals(1, changes.get());
        assertFalse(manager.haveIssues("doc"));
        assertFalse(manager.areIssues());
        // areAll is false on an empty manager, even with a predicate that accepts everything.
        assertFalse(manager.areAll(item -> true), "an empty manager is not 'all'");
    }
}
