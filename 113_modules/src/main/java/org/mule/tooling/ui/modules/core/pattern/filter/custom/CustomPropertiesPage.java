/*
 * Editor page for a custom filter node: a single-column composite holding a two-column group with
 * a label and a Java class chooser. loadFrom reads the node's property map into a
 * CustomFilterProperties and shows its class in the chooser. saveTo does the reverse, building a
 * fresh CustomFilterProperties from the chooser and writing it into the map. The constructor runs
 * createFields, which sets the chooser that both methods use.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

public class CustomPropertiesPage extends MessageFlowNodeComposite {

    /**
     * Pixel width hint for the label column.
     */
    protected static final int LABEL_WIDTH = 105;

    private JavaClassChooserComposite expectedTypeChooser;


    public CustomPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        createFields();

    }

    private void createFields() {
        Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainGroup.setLayout(new GridLayout(2, false));

        addItems(mainGroup);
    }

    /**
     * Protected so subclasses can add or replace rows; the chooser field must still be set,
     * because loadFrom and saveTo dereference it.
     */
    protected void addItems(Group mainGroup) {
        Label expectedTypeLabel = new Label(mainGroup, SWT.NONE);
        expectedTypeLabel.setText("Filter Class:");
        expectedTypeLabel.setToolTipText("An implementation of the Filter interface.");
        GridData gd = new GridData(1);
        gd.widthHint = LABEL_WIDTH;
        expectedTypeLabel.setLayoutData(gd);

        expectedTypeChooser = new JavaClassChooserComposite(getMuleProject(), mainGroup, 256, SWT.NONE);
        // Asks the chooser to require classes implementing the Mule Filter interface, matching the
        // label's tooltip.
        expectedTypeChooser.setMustImplement("org.mule.api.routing.filter.Filter");
        expectedTypeChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }


    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        CustomFilterProperties customFilterProperties = new CustomFilterProperties();
        customFilterProperties.loadFrom(props);
        loadFrom(customFilterProperties);
    }

    protected void loadFrom(CustomFilterProperties customFilterProperties) {
        expectedTypeChooser.setClassName(customFilterProperties.getCustomClass());
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        CustomFilterProperties customFilterProperties = new CustomFilterProperties();
        // Only the custom class comes from the UI; CustomFilterProperties.saveTo then also runs
        // the base saveTo on this new instance.
        saveTo(customFilterProperties);
        customFilterProperties.saveTo(props);
    }

    protected void saveTo(CustomFilterProperties customFilterProperties) {
        customFilterProperties.setCustomClass(expectedTypeChooser.getClassName());
    }
}
