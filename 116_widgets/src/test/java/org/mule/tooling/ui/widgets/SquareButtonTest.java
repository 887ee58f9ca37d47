/*
 * Drives SquareButton and FlatCheckbox with synthetic mouse events on a real shell. The click
 * helper sends a left-button MouseDown and then a MouseUp at the given point, and the tests check
 * that selection listeners fire or that the selection flips. Each test gets a fresh shell from the
 * shared test display and disposes it afterwards, which also disposes the widgets created on it.
 */
package org.mule.tooling.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs a display: skipped when SWT cannot open one.
 */
class SquareButtonTest {

    private Shell shell;

    @BeforeEach
    void openShell() {
        Display display = TestDisplay.get();
        // Skips the test rather than failing it when no display opens; shell then stays null,
        // which closeShell allows for.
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
     * The down event keeps x and y at zero; only the up event carries the point being tested.
     */
    private static void click(SquareButton button, int x, int y) {
        Event down = new Event();
        down.button = 1;
        button.notifyListeners(SWT.MouseDown, down);
        Event up = new Event();
        up.button = 1;
        up.x = x;
        up.y = y;
        button.notifyListeners(SWT.MouseUp, up);
    }

    @Test
    void aClickInsideTheButtonRunsItsAction() {
        SquareButton button = new SquareButton(shell, SWT.NONE);
        button.setText("Create");
        // Sizing the button to its preferred size gives it real bounds, so (2, 2) lies inside it
        // and (-5, 2) lies to its left.
        button.setSize(button.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        AtomicInteger runs = new AtomicInteger();
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                runs.incrementAndGet();
            }
        });

        click(button, 2, 2);
        click(button, -5, 2);
        // Two clicks were sent, so a count of one shows that only the release inside the bounds
        // fired the listener.
        assertEquals(1, runs.get(), "a release outside the button is no click");
    }

    @Test
    void aFlatCheckboxTogglesOnEachClick() {
        FlatCheckbox checkbox = new FlatCheckbox(shell, SWT.NONE);
        checkbox.setWidth(16);
        // The checkbox is sized so that (3, 3) falls inside it; two clicks at the same point must
        // turn the selection on and then off again.
        checkbox.setSize(16, 16);
        click(checkbox, 3, 3);
        assertTrue(checkbox.getSelection());
        click(checkbox, 3, 3);
        assertEquals(false, checkbox.getSelection());
    }
}
