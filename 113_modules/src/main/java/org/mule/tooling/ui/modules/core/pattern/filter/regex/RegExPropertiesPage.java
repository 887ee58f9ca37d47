/*
 * Builds an editor panel with a single pattern text field inside a two-column group, and moves its
 * value between that widget and a property map. Loading and saving both go through a fresh
 * RegExFilterProperties object, so the key names live in one place. The protected addItems,
 * loadFrom and saveTo hooks let a subclass add widgets and copy extra fields.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class RegExPropertiesPage extends MessageFlowNodeComposite {

    /**
     * Label width in pixels, shared with subclasses so their labels line up with the pattern
     * label.
     */
    protected static final int LABEL_WIDTH = 105;

    private Text txtPattern;

    public RegExPropertiesPage(final IMuleProject project, final Composite parent) {
        super(project, parent);
        final GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        // createFields calls the overridable addItems, so a subclass override runs here, before
        // the subclass constructor body.
        createFields();
    }

    private void createFields() {
        final Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The two columns put a label and its input side by side on each row.
        mainGroup.setLayout(new GridLayout(2, false));
        addItems(mainGroup);
    }

    protected void addItems(Group mainGroup) {
        final Label patternLabel = new Label(mainGroup, SWT.NONE);
        patternLabel.setText("Pattern:");
        patternLabel
                .setToolTipText("The property name and optionally a value to use when matching. If the expression is just a property name, the filter will check that the property exists. Users can also use '=' and '!=' to determine a specific value for a property.");
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        patternLabel.setLayoutData(gd);
        txtPattern = new Text(mainGroup, SWT.BORDER);
        txtPattern.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        RegExFilterProperties regexFilterProperties = new RegExFilterProperties();
        regexFilterProperties.loadFrom(props);
        // A missing pattern key reaches the widget as an empty string.
        loadFrom(regexFilterProperties);
    }

    protected void loadFrom(RegExFilterProperties regexFilterProperties) {
        txtPattern.setText(regexFilterProperties.getPattern());
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        RegExFilterProperties regexFilterProperties = new RegExFilterProperties();
        saveTo(regexFilterProperties);
        // Only the fields the hooks set are filled; every other field keeps the new object's
        // default when written to the map.
        regexFilterProperties.saveTo(props);
    }

    protected void saveTo(RegExFilterProperties regexFilterProperties) {
        regexFilterProperties.setPattern(txtPattern.getText());
    }
}
