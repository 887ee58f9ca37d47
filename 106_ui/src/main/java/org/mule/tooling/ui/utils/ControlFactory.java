/*
 * Creates SWT widgets as children of one fixed parent composite, so a page can build its controls
 * without repeating the parent and common styles. Overloads funnel into a few general methods
 * (dropdown with listener and items, styledText with style and listener, button), which create the
 * widget, apply text or items, and attach a listener only when one is given.
 */
package org.mule.tooling.ui.utils;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Spinner;

public class ControlFactory {

    /**
     * Every widget this factory makes is created under this composite, in call order.
     */
    private final Composite parent;

    public static ControlFactory createChildsOf(Composite parent) {
        return new ControlFactory(parent);
    }

    public ControlFactory(Composite parent) {
        this.parent = parent;
    }

    public Label label(String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public Combo dropdown(List<String> items) {
        // Converts the list to an array and reuses the varargs overload with no listener.
        return dropdown(null, items.toArray(new String[items.size()]));
    }

    public Combo dropdown(List<String> items, SelectionListener listener) {
        return dropdown(listener, items.toArray(new String[items.size()]));
    }

    /**
     * The listener comes first because the items are varargs and must be the last parameter.
     */
    public Combo dropdown(SelectionListener listener, String... items) {
        // Read-only, so the user can only pick one of the given items, not type free text.
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        // Preselects the first item; for an empty item array SWT ignores the out-of-range index
        // and nothing is selected.
        combo.select(0);
        if (listener != null) {
            combo.addSelectionListener(listener);
        }
        return combo;
    }

    public Composite composite() {
        return new Composite(parent, SWT.NONE);
    }

    public Composite composite(Layout layout) {
        Composite composite = composite();
        composite.setLayout(layout);
        return composite;
    }

    public Spinner spinner() {
        return new Spinner(parent, SWT.NONE);
    }

    public Button radio(String text) {
        return radio(text, null);
    }

    public StyledText styledText() {
        // Multi-line, bordered and horizontally scrollable, with no listener.
        return styledText(SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
    }

    /**
     * Single-line bordered variant, used where a one-line text field with selection events is
     * wanted.
     */
    public StyledText styledTextSingleLine(SelectionListener listener) {
        return styledText(SWT.SINGLE | SWT.BORDER, listener);
    }

    public StyledText styledText(int style) {
        return styledText(style, null);
    }

    public StyledText styledText(int style, SelectionListener listener) {
        StyledText styledText = new StyledText(parent, style);
        if (listener != null) {
            styledText.addSelectionListener(listener);
        }
        return styledText;
    }

    public Button radio(String text, SelectionListener listener) {
        return button(text, SWT.RADIO, listener);
    }

    public Button check(String text) {
        return check(text, null);
    }

    public Button check(String text, SelectionListener listener) {
        return button(text, SWT.CHECK, listener);
    }

    /**
     * Shared by radio and check, which differ only in the style bit; the style argument decides
     * what kind of button SWT creates.
     */
    public Button button(String text, int style, SelectionListener listener) {
        Button button = new Button(parent, style);
        button.setText(text);
        if (listener != null) {
            button.addSelectionListener(listener);
        }
        return button;
    }
}
