/*
 * Editor panel for a Jersey node with one field, a Java class chooser for the resource class
 * inside a REST Settings group. The constructor lays out a single column and builds the fields, so
 * the chooser exists before loadFrom or saveTo is called. Both methods go through a temporary
 * JerseyProperties to read or write the property map.
 */
package org.mule.tooling.ui.modules.core.pattern.jersey;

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

public class JerseyPropertiesPage extends MessageFlowNodeComposite {

    private JavaClassChooserComposite serviceClassChooser;

    public JerseyPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        createFields();
    }

    protected void createFields() {

        Group wsGroup = new Group(this, SWT.NONE);
        wsGroup.setText("REST Settings");
        wsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns put the label and the chooser on one row.
        wsGroup.setLayout(new GridLayout(2, false));

        Label serviceClassLabel = new Label(wsGroup, SWT.NONE);
        serviceClassLabel.setText("Resource class:");
        serviceClassLabel.setToolTipText("Java class annotated with JAX-RS annotations.");

        serviceClassChooser = new JavaClassChooserComposite(getMuleProject(), wsGroup,
                256, SWT.NONE);
        serviceClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        JerseyProperties jersey = new JerseyProperties();
        jersey.loadFrom(props);
        // An absent property shows as an empty class name, because JerseyProperties defaults it to
        // the empty string.
        serviceClassChooser.setClassName(jersey.getResourceClass());
    }

    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        JerseyProperties jersey = new JerseyProperties();
        // The chooser's current text is saved as it is, with no trimming or validation here.
        jersey.setResourceClass(serviceClassChooser.getClassName());
        jersey.saveTo(props);
    }
}
