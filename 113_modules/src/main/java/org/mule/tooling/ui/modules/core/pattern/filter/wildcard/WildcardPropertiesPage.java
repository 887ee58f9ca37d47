/*
 * Builds an editor panel with a pattern text field and a case-sensitivity check box in a
 * two-column group, and moves both values between the widgets and a property map. Loading and
 * saving go through a fresh WildcardFilterProperties object, so the key names and defaults stay in
 * one place. The protected addItems, loadFrom and saveTo hooks let a subclass add widgets and copy
 * extra fields.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.wildcard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class WildcardPropertiesPage extends MessageFlowNodeComposite {

    /**
     * Label width in pixels, visible to subclasses so that extra labels can line up.
     */
    protected static final int LABEL_WIDTH = 105;

    private Text txtPattern;
    private Button btnCaseSensitive;

    public WildcardPropertiesPage(final IMuleProject project, final Composite parent) {
        super(project, parent);
        final GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        // createFields calls the overridable addItems, so subclass widgets are built during this
        // constructor, before any subclass field initializers run.
        createFields();
    }

    private void createFields() {
        final Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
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

        final Label caseLabel = new Label(mainGroup, SWT.NONE);
        caseLabel.setText("Case Sensitive:");
        caseLabel.setToolTipText("If false, the comparison ignores case.");
        // This reuses the GridData instance of the pattern label, so both labels share the same
        // width hint and alignment.
        caseLabel.setLayoutData(gd);
        // An SWT.CHECK button acts as a check box, and its selection state is the flag.
        btnCaseSensitive = new Button(mainGroup, SWT.CHECK);
        btnCaseSensitive.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        WildcardFilterProperties wildcardFilterProperties = new WildcardFilterProperties();
        wildcardFilterProperties.loadFrom(props);
        // A fresh object loaded from the map supplies an empty pattern and a true flag when their
        // keys are missing.
        loadFrom(wildcardFilterProperties);
    }

    protected void loadFrom(WildcardFilterProperties wildcardFilterProperties) {
        txtPattern.setText(wildcardFilterProperties.getPattern());
        btnCaseSensitive.setSelection(wildcardFilterProperties.getCaseSensitive());
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        WildcardFilterProperties wildcardFilterProperties = new WildcardFilterProperties();
        saveTo(wildcardFilterProperties);
        // Base fields that no hook sets keep the new object's defaults when written.
        wildcardFilterProperties.saveTo(props);
    }

    protected void saveTo(WildcardFilterProperties wildcardFilterProperties) {
        wildcardFilterProperties.setPattern(txtPattern.getText());
        wildcardFilterProperties.setCaseSensitive(btnCaseSensitive.getSelection());
    }
}
