/*
 * Builds a two-column form with a labelled Name text field and a labelled Value text field. The
 * controller reads both fields through the getters.
 */
package org.mule.tooling.dfl.ui.actions.input.add;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class ConstantDirectiveUI extends Composite {
    private Text name;
    private Text value;

    public ConstantDirectiveUI(Composite parent, int style) {
        super(parent, style);
        this.setLayout(new GridLayout(2, false));
        createControl(this);
    }

    /**
     * Called from the constructor after the layout is set, so both fields exist before any getter
     * can be used.
     */
    protected void createControl(Composite parent) {
        WidgetUtils widgetUtils = new WidgetUtils();
        this.name = (Text) widgetUtils.createComponentWithLabel(Text.class, parent, "Name");
        this.value = (Text) widgetUtils.createComponentWithLabel(Text.class, parent, "Value");
    }


    public Text getNameField() {
        return name;
    }

    public Text getValueField() {
        return value;
    }
}
