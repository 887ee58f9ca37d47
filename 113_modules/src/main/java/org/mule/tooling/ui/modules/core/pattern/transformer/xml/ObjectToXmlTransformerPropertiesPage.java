/*
 * Builds the properties form for an object-to-xml transformer node and copies values between it
 * and the node's property map. The form stacks the common transformer group above a two-column
 * group holding a driver class chooser, an accept-Mule-message check box and the alias and
 * converter tables. loadFrom lets the two tables fill themselves, then reads the common and
 * object-to-xml properties into the widgets. saveTo runs the other way, writing the object-to-xml
 * properties first and letting the tables and common group write after them.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xml;

import org.apache.commons.lang.StringUtils;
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
import org.mule.tooling.ui.modules.core.pattern.transformer.CommonTransformerPropertiesGroup;

public class ObjectToXmlTransformerPropertiesPage extends
        MessageFlowNodeComposite {

    /**
     * Pixel width hint for the labels in the main group; the same value is passed to the common
     * group.
     */
    private final static int LABEL_WIDTH = 125;

    private CommonTransformerPropertiesGroup commonProps;
    private JavaClassChooserComposite driverClassChooser;
    private Button btnAcceptMuleMessage;
    private AliasTable aliasTable;
    private ConverterTable converterTable;

    public ObjectToXmlTransformerPropertiesPage(IMuleProject project,
            Composite parent) {
        super(project, parent);

        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);

        createFields();
    }

    protected void createFields() {
        // Created first, so it sits above the main group in this one-column layout.
        commonProps = new CommonTransformerPropertiesGroup(this, LABEL_WIDTH);
        // Object to Xml Group
        Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setText("Object to XML data");
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainGroup.setLayout(new GridLayout(2, false));

        // This single GridData is used for both labels, giving each the same width hint and top
        // alignment.
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        // Driver class
        Label driverClassLabel = new Label(mainGroup, SWT.NONE);
        driverClassLabel.setText("Driver class:");
        driverClassLabel.setToolTipText("Which XStream driver class to use.  Unless you know what you are doing the default will be fine for most cases.");
        driverClassLabel.setLayoutData(gd);
        driverClassChooser = new JavaClassChooserComposite(getMuleProject(),
                mainGroup, 256, 0);
        driverClassChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Accept Mule Message
        Label acceptLabel = new Label(mainGroup, SWT.NONE);
        acceptLabel.setText("Accept Mule message:");
        acceptLabel.setToolTipText("Whether the transformer will serialize the payload or the entire MuleMessage including not only its payload, but also its properties, correlation ID, etc.");
        acceptLabel.setLayoutData(gd);
        btnAcceptMuleMessage = new Button(mainGroup, SWT.CHECK);
        btnAcceptMuleMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Table of aliases
        aliasTable = new AliasTable(mainGroup, getMuleProject());
        
        // Table of converters
        converterTable = new ConverterTable(mainGroup, getMuleProject());
    }

    // ******************************************
    // Interface methods
    // ******************************************

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        // -- Delegate loading to the Alias and Converter tables
        aliasTable.loadFrom(node, props);
        // The tables read props on their own and keep their own lists; the remaining widgets are
        // filled from a separate properties object below.
        converterTable.loadFrom(node, props);
        
        // -- Load common properties
        commonProps.loadFrom(props);
        
        // -- Load Object to Xml transformer properties
        ObjectToXmlTransformerProperties objectToXmlTransformerProps = new ObjectToXmlTransformerProperties();
        objectToXmlTransformerProps.loadFrom(props);

        // Load driver class
        driverClassChooser.setClassName(StringUtils.defaultString(objectToXmlTransformerProps.getDriverClass()));

        // Load Accept Mule Message property
        btnAcceptMuleMessage.setSelection(objectToXmlTransformerProps.getAcceptMuleMessage());

    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        ObjectToXmlTransformerProperties objectToXmlTransformerProps = new ObjectToXmlTransformerProperties();
        // Loading the existing props first means values this page does not edit are carried into
        // saveTo as they were.
        objectToXmlTransformerProps.loadFrom(props);

        // Driver class
        objectToXmlTransformerProps.setDriverClass(driverClassChooser
                .getClassName());
        // Accept Mule message property
        objectToXmlTransformerProps.setAcceptMuleMessage(btnAcceptMuleMessage
                .getSelection());

        // Written before the tables and common group save, so the values they put into props are
        // applied last.
        objectToXmlTransformerProps.saveTo(props);
        
        // -- Delegate saving to the Alias and Converter tables
        aliasTable.saveTo(node, props);
        converterTable.saveTo(node, props);

        // Save common properties
        commonProps.saveTo(props);
    }

}
