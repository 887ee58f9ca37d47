/*
 * SWT editor page for a payload filter's expected type, shown as a labelled Java class chooser
 * inside one two-column group. loadFrom and saveTo never move values between the map and the
 * widgets directly. Each builds a fresh PayloadFilterProperties and goes through the protected
 * overloads, which subclasses override to add their own fields. addItems is the hook subclasses
 * use to add rows, and it runs from the constructor.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.payload;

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

public class PayloadPropertiesPage extends MessageFlowNodeComposite {

    protected static final int LABEL_WIDTH = 105;

    private JavaClassChooserComposite expectedTypeChooser;

    public PayloadPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        // createFields, and with it addItems, runs inside this constructor, so an overriding
        // addItems executes before the subclass's own field initializers. Fields that it assigns
        // must not have initializers.
        createFields();
    }

    private void createFields() {

        Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The two columns pair each label with its input, so addItems must add widgets in
        // label-then-input order.
        mainGroup.setLayout(new GridLayout(2, false));

        addItems(mainGroup);
    }

    protected void addItems(Group mainGroup) {
        Label expectedTypeLabel = new Label(mainGroup, SWT.NONE);
        expectedTypeLabel.setText("Expected Type:");
        expectedTypeLabel.setToolTipText("The expected class used in the comparison.");

        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        expectedTypeLabel.setLayoutData(gd);

        expectedTypeChooser = new JavaClassChooserComposite(getMuleProject(), mainGroup, 256, SWT.NONE);
        expectedTypeChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * node is not read; the map alone supplies the values, and a missing expected type arrives as
     * an empty string.
     */
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        PayloadFilterProperties payloadFilterProperties = new PayloadFilterProperties();
        payloadFilterProperties.loadFrom(props);
        loadFrom(payloadFilterProperties);
    }

    protected void loadFrom(PayloadFilterProperties payloadFilterProperties) {
        expectedTypeChooser.setClassName(payloadFilterProperties.getExpectedType());
    }

    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        PayloadFilterProperties payloadFilterProperties = new PayloadFilterProperties();
        saveTo(payloadFilterProperties);
        payloadFilterProperties.saveTo(props);
    }

    protected void saveTo(PayloadFilterProperties payloadFilterProperties) {
        payloadFilterProperties.setExpectedType(expectedTypeChooser.getClassName());
    }
}
