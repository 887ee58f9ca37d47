package org.mule.tooling.ui.widgets.button;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A row of radio buttons; the consumer is called with the button the user selects.
 */
public class RadioButtonGroup extends Composite {

    private final Consumer<Button> onButtonSelected;

    public RadioButtonGroup(Composite parent, Consumer<Button> onButtonSelected) {
        super(parent, SWT.NONE);
        this.onButtonSelected = onButtonSelected;
        setLayout(new RowLayout(SWT.HORIZONTAL));
    }

    public Button addButton(String text) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        // A radio fires for the button losing the selection too; only the newly selected one counts.
        button.addListener(SWT.Selection, e -> {
            if (button.getSelection()) {
                onButtonSelected.accept(button);
            }
        });
        return button;
    }
}
