/*
 * SWT page for editing which global filter a reference filter points to, using one labelled text
 * field in a two-column group. Values pass through GlobalRefFilterProperties in both directions,
 * so the map key is handled only in that class.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.ref;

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

public class GlobalRefPropertiesPage extends MessageFlowNodeComposite {

    protected static final int LABEL_WIDTH = 105;

    private Text txtRef;

    public GlobalRefPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);

        createFields();
    }

    private void createFields() {

        Group mainGroup = new Group(this, SWT.NONE);
        mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        mainGroup.setLayout(new GridLayout(2, false));

        Label globalFilterRefLabel = new Label(mainGroup, SWT.NONE);
        globalFilterRefLabel.setText("Global Filter Ref:");
        globalFilterRefLabel.setToolTipText("The name of the global filter you want to reference");
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        globalFilterRefLabel.setLayoutData(gd);

        txtRef = new Text(mainGroup, SWT.BORDER);
        // The validator from UiUtils is attached as a VerifyListener, which SWT calls before each
        // edit takes effect and which can cancel the edit.
        txtRef.addVerifyListener(UiUtils.getNameValidator(txtRef));
        txtRef.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        GlobalRefFilterProperties globalFilterRefProperties = new GlobalRefFilterProperties();
        globalFilterRefProperties.loadFrom(props);
        // defaultString maps a null reference to an empty string, because SWT's setText rejects
        // null.
        txtRef.setText(StringUtils.defaultString(globalFilterRefProperties.getGlobalFilterRef()));
    }

    /**
     * node is not read. The text is written as typed, so an empty field saves an empty reference,
     * which GlobalRefXmlGenerator later reports as missing.
     */
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        GlobalRefFilterProperties globalFilterRefProperties = new GlobalRefFilterProperties();
        globalFilterRefProperties.setGlobalFilterRef(txtRef.getText());
        globalFilterRefProperties.saveTo(props);
    }
}
