/*
 * Builds a group of SWT radio buttons from an attribute's enum options and keeps the chosen
 * option's value as a string. createControl lays out the buttons, preselects the one matching the
 * default value, and wires each button so a click updates the value field and revalidates.
 * setValue works the other way, syncing button selection to a given string, and getValue reads the
 * shared field both paths write.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.RadioButtonsAtr;

public class RadioGroupFieldEditor extends AbstractFieldEditor {

    /**
     * Selected option value; stays null until a default matches, a button is clicked or setValue
     * runs.
     */
    String value;

    /**
     * Filled in createControl, so setValue depends on createControl having run first.
     */
    ArrayList<Button> buttons;

    public RadioGroupFieldEditor(final AttributeContext ctx, final AttributeHelper atr, final Composite parent) {
        super(ctx, atr, parent);

    }

    @Override
	protected Control createControl(final Composite parent) {
        buttons = new ArrayList<Button>();
        final Composite composite = new Composite(parent, 0);
        final GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        // The helper is read both as RadioButtonsAtr and as EnumHelper, so it must implement both
        // types.
        final RadioButtonsAtr radioAttribute = (RadioButtonsAtr) attributeHelper;
        final EnumHelper enumHelper = (EnumHelper) attributeHelper;
        final Collection<EnumOption> options = enumHelper.getOptions();
        if (attributeHelper instanceof EnumHelper) {
            if (((EnumHelper) attributeHelper).isShowLabel()) {
                final Label label = new Label(composite, 0);
                label.setText(attributeHelper.getCaption());
            }
        }
        for (final EnumOption option : options) {
            final Button button = new Button(composite, SWT.RADIO);
            button.setText(option.caption);
            buttons.add(button);
            // Only an option whose value equals the default starts selected, and value then takes
            // the default's string form.
            if (option.value != null && option.value.equals(attributeHelper.getDefaultValue())) {
                button.setSelection(true);
                value = attributeHelper.getDefaultValue().toString();
            }
            // GridLayout starts with one column, so three horizontal options end with four
            // columns, one row, leaving the first cell for the optional caption label.
            if (radioAttribute.isHorizontal()) {
                layout.numColumns++;
            }
            // The option value stored as button data is what setValue compares against.
            button.setData(option.value);
            button.addSelectionListener(new SelectionListener() {

                @Override
				public void widgetSelected(final SelectionEvent e) {
                    value = option.value;
                    RadioGroupFieldEditor.this.validate();
                }

                @Override
				public void widgetDefaultSelected(final SelectionEvent e) {
                }
            });

        }

        // Spans three columns of the parent's grid and stretches horizontally only.
        composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
        return composite;
    }

    @Override
	public String getValue() {
        return value;
    }

    @Override
	public void setValue(final String value) {
        this.value = value;
        for (final Button b : buttons) {
            // Selects only the button whose data equals the new value; a null or unknown value
            // clears every button.
            b.setSelection(b.getData() != null && b.getData().equals(value));
        }
        validate();

    }

    @Override
	protected boolean shouldInitDefaultProperty(final PropertyCollectionMap props, final AttributeHelper helper) {
        return true;
    }

    @Override
	public void accept(final IFieldEditorVisitor visitor) {
        visitor.visit(this);
    }
}
