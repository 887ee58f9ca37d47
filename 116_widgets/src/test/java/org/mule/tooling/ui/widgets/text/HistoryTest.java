/*
 * Checks History's bounded, oldest-first list of scripts, its listener calls and its resizing.
 */
package org.mule.tooling.ui.widgets.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryTest {

    @Test
    void keepsTheNewestEntriesAndSkipsARepeatOfTheLatest() {
        // Trace with capacity 3: the second "b" repeats the latest entry, so it is neither stored
        // nor announced. Adding a, b, a fills the list, then "c" pushes out the oldest "a", and
        // the reversed view lists the newest entry first.
        History history = new History(3);
        List<String> notified = new ArrayList<>();
        history.addHistoryItemListener(notified::add);

        for (String script : new String[] { "a", "b", "b", "a", "c" }) {
            history.addHistory(script);
        }

        assertEquals(List.of("a", "b", "a", "c"), notified);
        assertArrayEquals(new String[] { "c", "a", "b" }, history.getReversedHistory());
    }

    @Test
    void shrinkingKeepsTheNewestEntries() {
        History history = new History(5);
        for (String script : new String[] { "a", "b", "c", "d", "e" }) {
            history.addHistory(script);
        }
        // Shrinking from five entries to two drops the oldest three.
        history.changeSize(2);
        assertEquals(List.of("d", "e"), new ArrayList<>(history.getHistory()));
    }
}
