/*
 * Builds the properties panel for a transformer reference node: one bordered text field, inside a
 * titled group, holding the global transformer name. loadFrom fills the field from the node's
 * property map through TransformerRefProperties, and saveTo writes the field back the same way. So
 * the page never reads or writes the property key itself. The text field exists only after
 * createFields runs from the constructor, so both methods need a fully built page.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.ref;

import org.apache.commons.lang.StringUtils;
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
import org.mule.tooling.ui.modules.core.utils.UiUtils;

public class TransformerRefPropertiesPage extends MessageFlowNodeComposite {

    static private final int LABEL_WIDTH = 100;

    private Text txtRef;

    public TransformerRefPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        // Uses a single column so the group stretches across the page width.
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        createFields();
    }

    protected void createFields() {
        Group pathsGroup = new Group(this, SWT.NONE);
        pathsGroup.setText("Transformer Reference");
        pathsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Uses two columns inside the group, the label in one and the text field in the other.
        pathsGroup.setLayout(new GridLayout(2, false));

        Label contentLabel = new Label(pathsGroup, SWT.NONE);
        contentLabel.setText("Global name:");
        contentLabel.setToolTipText("Name of the global transformer being referenced.");
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        // Fixes the label width so the text field starts at the same offset as on other pages that
        // use this width.
        gd.widthHint = LABEL_WIDTH;
        contentLabel.setLayoutData(gd);
        txtRef = new Text(pathsGroup, SWT.BORDER);
        // The validator from UiUtils checks each edit before it lands in the field.
        txtRef.addVerifyListener(UiUtils.getRefValidator(txtRef));
        txtRef.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        TransformerRefProperties xref = new TransformerRefProperties();
        xref.loadFrom(props);
        // defaultString turns a null ref into an empty string, since the SWT Text field cannot
        // take null.
        txtRef.setText(StringUtils.defaultString(xref.getRef()));
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        TransformerRefProperties xref = new TransformerRefProperties();
        // Whatever is typed is saved, including an empty string, and the blank check is left to
        // the XML generator.
        xref.setRef(txtRef.getText());
        xref.saveTo(props);
    }

}
