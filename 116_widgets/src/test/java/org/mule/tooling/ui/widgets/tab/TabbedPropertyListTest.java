/*
 * Exercises TabbedPropertyList on a real shell. Tabs are inserted by index. A left-button MouseUp
 * on a tab element selects it and fires SWT.Selection, while select changes the selection
 * silently. Removing a tab shifts the selection index so the same tab stays selected. The tab
 * helper builds minimal items that differ only in text, so the tests observe only identity and
 * order.
 */
package org.mule.tooling.ui.widgets.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.widgets.TestDisplay;

/**
 * Needs a display: skipped when SWT cannot open one.
 */
class TabbedPropertyListTest {

    private Shell shell;

    @BeforeEach
    void openShell() {
        Display display = TestDisplay.get();
        Assumptions.assumeTrue(display != null, "no display");
        shell = new Shell(display);
    }

    @AfterEach
    void closeShell() {
        if (shell != null) {
            shell.dispose();
        }
    }

    /**
     * An anonymous ITabItem with no image and no id that is never selected or indented; only its
     * text varies.
     */
    private static ITabItem tab(String text) {
        return new ITabItem() {
            public Image getImage() { return null; }
            public String getText() { return text; }
            public boolean isSelected() { return false; }
            public boolean isIndented() { return false; }
            public String getId() { return null; }
        };
    }

    @Test
    void aClickSelectsTheTabAndTellsTheListeners() {
        TabbedPropertyList list = new TabbedPropertyList(shell, new TabbedPropertySheetWidgetFactory());
        List<Integer> notified = new ArrayList<>();
        // The listener records the selection index at the moment it is notified, so the assertion
        // shows the selection is already updated when listeners run.
        list.addListener(SWT.Selection, e -> notified.add(list.getSelectionIndex()));
        list.addElement(0, tab("General"));
        list.addElement(1, tab("Advanced"));
        // Inserting at 0 shifts the existing tabs, giving the order Notes, General, Advanced.
        list.addElement(0, tab("Notes"));

        assertEquals("Notes", list.getElementAt(0).getTabItem().getText());
        Event up = new Event();
        up.button = 1;
        // The MouseUp goes to the tab element itself, not to the list; after the insert above,
        // index 2 is Advanced.
        list.getElementAt(2).notifyListeners(SWT.MouseUp, up);
        assertEquals(List.of(2), notified);

        list.select(1);
        assertEquals(List.of(2), notified, "select does not notify");
    }

    @Test
    void removingATabKeepsTheSelectionOnTheSameTab() {
        TabbedPropertyList list = new TabbedPropertyList(shell, new TabbedPropertySheetWidgetFactory());
        ITabItem advanced = tab("Advanced");
        list.addElement(0, tab("General"));
        list.addElement(1, advanced);
        list.select(1);

        // Removing a tab before the selected one moves the selection index from 1 to 0, still on
        // Advanced.
        list.removeElement(0);
        assertEquals(0, list.getSelectionIndex());
        assertSame(advanced, list.getElements()[0].getTabItem());

        // Removing the only remaining tab, which is selected, leaves no selection, reported as -1.
        list.removeElement(0);
        assertEquals(-1, list.getSelectionIndex());
    }
}
