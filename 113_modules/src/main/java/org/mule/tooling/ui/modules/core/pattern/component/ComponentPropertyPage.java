/*
 * Properties page for a component node with a class chooser and a singleton checkbox in a
 * two-column group. Values move between the widgets and the node's property map through a
 * ComponentProperties object, so keys and defaults are the ones that class defines. loadFrom and
 * saveTo depend on createFields having run in the constructor, since both use the widgets it
 * creates.
 */
package org.mule.tooling.ui.modules.core.pattern.component;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

/**
 * Generate the properties page for the component element.
 *
 *
 */
public class ComponentPropertyPage extends MessageFlowNodeComposite {
    private JavaClassChooserComposite classChooser;
    private Button btnSingleton;

    public ComponentPropertyPage(IMuleProject muleProject, Composite parent) {
        super(muleProject, parent);

        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        createFields();
    }

    /**
     * Each label is created just before its control, so the two-column grid puts labels on the
     * left and inputs on the right; the group and controls fill the row horizontally.
     */
    protected void createFields() {
        Group wsGroup = new Group(this, SWT.NONE);
        wsGroup.setText("Component Settings");
        wsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        wsGroup.setLayout(new GridLayout(2, false));

        Label serviceClassLabel = new Label(wsGroup, SWT.NONE);
        serviceClassLabel.setText("Class name:");
        serviceClassLabel.setToolTipText("Java class to be invoked.");

        classChooser = new JavaClassChooserComposite(getMuleProject(), wsGroup, 256, 0);
        classChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label singletonLabel = new Label(wsGroup, SWT.NONE);
        singletonLabel.setText("Singleton:");
        singletonLabel.setToolTipText("Indicates if the component should be created as a singleton.");

        btnSingleton = new Button(wsGroup, SWT.CHECK);
        btnSingleton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        ComponentProperties comp = new ComponentProperties();
        // When the map lacks these properties, the chooser shows an empty class name and the box
        // is unchecked.
        comp.loadFrom(props);
        classChooser.setClassName(comp.getClassName());
        btnSingleton.setSelection(comp.isSingleton());
    }

    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // Both keys are written every time from the current widget values, whether or not the user
        // changed them.
        ComponentProperties comp = new ComponentProperties();
        comp.setClassName(classChooser.getClassName());
        comp.setSingleton(btnSingleton.getSelection());
        comp.saveTo(props);
    }

}
