/*
 * Builds the main editor for an XSLT transformer node: the common transformer fields, then an XSLT
 * group for pasted stylesheet text, an XSL file path and an output encoding. loadFrom fills the
 * common group and the three text boxes from the node's property map. saveTo reloads
 * XsltXformProperties from the map, replaces the three values from the UI, writes all keys back
 * and lets the common group write last. Pool and class settings belong to
 * XsltXformAdvancedPropertiesPage, and the reload keeps its values when this page saves.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xslt;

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
import org.mule.tooling.ui.modules.core.pattern.transformer.CommonTransformerPropertiesGroup;

/**
 * Xslt transformer main properties page.
 */
public class XsltXformPropertiesPage extends MessageFlowNodeComposite
{
    /**
     * Label width in pixels, shared with the common group.
     */
    private static final int LABEL_WIDTH = 100;

    private CommonTransformerPropertiesGroup commonProps;
    private Text txtXsltText;
    private Text txtXslFile;
    private Text txtOutputEncoding;

    public XsltXformPropertiesPage(IMuleProject muleProject, Composite parent)
    {
        super(muleProject, parent);
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);

        createFields();
    }

    protected void createFields()
    {
        // create common props
        commonProps = new CommonTransformerPropertiesGroup(this, LABEL_WIDTH);

        // create XSLT group
        Group pathsGroup = new Group(this, SWT.NONE);
        pathsGroup.setText("XSLT");
        pathsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        pathsGroup.setLayout(new GridLayout(2, false));

        // create XSLT props
        Label contentLabel = new Label(pathsGroup, SWT.NONE);
        contentLabel.setText("XSLT Content:");
        contentLabel.setToolTipText("An XSLT stylesheet may be pasted here.");
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        contentLabel.setLayoutData(gd);

        // Multi-line box for a whole stylesheet; the text is kept as typed and parsed only by
        // XsltXformXmlGenerator.
        txtXsltText = new Text(pathsGroup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        gd = new GridData(GridData.FILL_BOTH);
        // FILL_BOTH lets the content box take spare vertical space, while the 140 pixel height
        // hint gives its starting size.
        gd.heightHint = 140;
        txtXsltText.setLayoutData(gd);

        Label fileLabel = new Label(pathsGroup, SWT.NONE);
        fileLabel.setText("XSL File:");
        fileLabel.setToolTipText("Directory to be polled.");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        fileLabel.setLayoutData(gd);

        txtXslFile = new Text(pathsGroup, SWT.BORDER);
        txtXslFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label encLabel = new Label(pathsGroup, SWT.NONE);
        encLabel.setText("Output Encoding:");
        encLabel.setToolTipText("Encoding applied to XML output.");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        encLabel.setLayoutData(gd);

        txtOutputEncoding = new Text(pathsGroup, SWT.BORDER);
        txtOutputEncoding.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
    {
        // load common props
        commonProps.loadFrom(props);

        // create and load XSLT props
        XsltXformProperties xslt = new XsltXformProperties();
        xslt.loadFrom(props);

        // bind to UI
        txtXsltText.setText(StringUtils.defaultString(xslt.getXsltText()));
        txtXslFile.setText(StringUtils.defaultString(xslt.getXslFile()));
        txtOutputEncoding.setText(StringUtils.defaultString(xslt.getOutputEncoding()));
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
    {
        // create and load XSLT props
        XsltXformProperties xslt = new XsltXformProperties();
        // Reloading keeps the pool sizes and class names edited on the advanced page; without it
        // they would be saved as zero or null.
        xslt.loadFrom(props);

        // copy from ui
        xslt.setXsltText(txtXsltText.getText());
        xslt.setXslFile(txtXslFile.getText());
        xslt.setOutputEncoding(txtOutputEncoding.getText());

        // save props
        xslt.saveTo(props);

        // save common props
        commonProps.saveTo(props);
    }
}
