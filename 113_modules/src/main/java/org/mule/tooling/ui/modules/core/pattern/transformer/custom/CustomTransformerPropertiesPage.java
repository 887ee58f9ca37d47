/*
 * Property page for a custom transformer node with one field, the transformer class. The
 * constructor lays out the page and builds the class chooser. loadFrom fills the chooser from the
 * node's property map through CustomTransformerProperties, and saveTo writes the chooser's class
 * name back under the same key. Both methods rely on that one key and on the chooser field being
 * built first.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.custom;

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

/**
 * Property page editor for the custom-transformer.
 */
public class CustomTransformerPropertiesPage extends MessageFlowNodeComposite {

    /**
     * Assigned in createFields, so loadFrom and saveTo work only after construction has finished.
     */
    private JavaClassChooserComposite classChooser;

    /**
     * Constructor.
     * 
     * @param project
     *            Mule project context information.
     * @param parent
     *            Parent composite.
     */
    public CustomTransformerPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        // Fields are built after super, so getMuleProject already returns the project passed in.
        createFields();
    }

    /**
     * Create child fields within the composite.
     */
    protected void createFields() {
        // custom transformer settings
        Group wsGroup = new Group(this, SWT.NONE);
        wsGroup.setText("Transformer Settings");
        wsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        wsGroup.setLayout(new GridLayout(2, false));
        Label serviceClassLabel = new Label(wsGroup, SWT.NONE);
        serviceClassLabel.setText("Transformer Class:");
        serviceClassLabel.setToolTipText("Java class to be used as a custom transformer.");
        classChooser = new JavaClassChooserComposite(getMuleProject(), wsGroup, 256, SWT.NONE);
        // Gives the chooser the same interface name that CustomTransformerXmlGenerator looks for
        // when it validates the class.
        classChooser.setMustImplement("org.mule.api.transformer.Transformer");
        classChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Initialize the page.
     * 
     * @param node
     *            Message flow node.
     * @param props
     *            Property map.
     */
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        CustomTransformerProperties xform = new CustomTransformerProperties();
        // A map without the class key yields an empty string rather than null.
        xform.loadFrom(props);
        classChooser.setClassName(xform.getTransformerClassname());
    }

    /**
     * Finalize the page.
     * 
     * @param node
     *            Message flow node.
     * @param props
     *            Property map.
     */
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // A fresh holder is filled only from the chooser, without reading the map first, and only
        // the class name key is written.
        CustomTransformerProperties xform = new CustomTransformerProperties();
        xform.setTransformerClassname(classChooser.getClassName());
        xform.saveTo(props);
    }

}
