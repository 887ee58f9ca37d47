/*
 * Builds the second editor for an XSLT transformer node, covering pool sizes and helper classes,
 * and moves those values to and from the node's property map. The constructor sets a one-column
 * layout and then builds two groups. Each group is a two-column grid of label and control. Both
 * loadFrom and saveTo go through XsltXformProperties: loadFrom reads the map into the two spinners
 * and two class choosers. saveTo first reloads the map so keys this page does not show are written
 * back with their current or default values, then overwrites the four it owns.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.xslt;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.common.JavaClassChooserComposite;

/**
 * XSLT transformer advanced properties page.
 */
public class XsltXformAdvancedPropertiesPage extends MessageFlowNodeComposite
{
    /**
     * Width hint in pixels applied to the row labels so they keep a fixed column width.
     */
    private static final int LABEL_WIDTH = 120;

    /**
     * Pool size spinners whose selections are saved as the max idle and max active transformer
     * counts.
     */
    private Spinner spnMaxIdleXformers;
    private Spinner spnMaxActiveXformers;
    /**
     * Class choosers whose names are saved as the URI resolver and transformer factory class; a
     * blank name leads XsltXformXmlGenerator to omit that attribute.
     */
    private JavaClassChooserComposite uriResolverChooser;
    private JavaClassChooserComposite xformFactoryChooser;

    public XsltXformAdvancedPropertiesPage(IMuleProject muleProject, Composite parent)
    {
        super(muleProject, parent);
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);

        // Controls must exist before loadFrom or saveTo runs, since both dereference the spinner
        // and chooser fields.
        createFields();
    }

    protected void createFields()
    {
        // create xform pool group
        Group xformPoolGroup = new Group(this, SWT.NONE);
        xformPoolGroup.setText("Transformer Pool");
        xformPoolGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns, so each label added is paired with the control added right after it;
        // changing the add order changes the pairing.
        xformPoolGroup.setLayout(new GridLayout(2, false));

        // max idle xformer
        Label idleLabel = new Label(xformPoolGroup, SWT.NONE);
        idleLabel.setText("Max Idle:");
        idleLabel.setToolTipText("Maximum idle transformers in pool. ");
        GridData gd = new GridData(SWT.BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        idleLabel.setLayoutData(gd);

        spnMaxIdleXformers = new Spinner(xformPoolGroup, SWT.BORDER);
        spnMaxIdleXformers.setIncrement(1);
        // With minimum 1 the page never saves a pool size below 1; SWT clamps an out-of-range
        // selection into 1..Integer.MAX_VALUE, so a stored 0 shows and saves as 1.
        spnMaxIdleXformers.setMinimum(1);
        spnMaxIdleXformers.setMaximum(Integer.MAX_VALUE);
        // Starting value only; loadFrom replaces it, with 2 when the property is absent.
        spnMaxIdleXformers.setSelection(1);
        spnMaxIdleXformers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // max active xformers
        Label activeLabel = new Label(xformPoolGroup, SWT.NONE);
        activeLabel.setText("Max Active:");
        activeLabel.setToolTipText("Maximum active transformers in pool. ");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        activeLabel.setLayoutData(gd);

        spnMaxActiveXformers = new Spinner(xformPoolGroup, SWT.BORDER);
        spnMaxActiveXformers.setIncrement(1);
        spnMaxActiveXformers.setMinimum(1);
        spnMaxActiveXformers.setMaximum(Integer.MAX_VALUE);
        // Replaced by loadFrom, which supplies 5 when the property is absent.
        spnMaxActiveXformers.setSelection(1);
        spnMaxActiveXformers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // create advanced group
        Group advGroup = new Group(this, SWT.NONE);
        advGroup.setText("Advanced");
        advGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        advGroup.setLayout(new GridLayout(2, false));

        // URI resolver
        Label uriLabel = new Label(advGroup, SWT.NONE);
        uriLabel.setText("URI Resolver:");
        uriLabel.setToolTipText("The URI resolver to use when validating the XSL output. ");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = LABEL_WIDTH;
        uriLabel.setLayoutData(gd);

        uriResolverChooser = new JavaClassChooserComposite(getMuleProject(), advGroup, 256, 0);
        uriResolverChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // transformer factory
        Label xformLabel = new Label(advGroup, SWT.NONE);
        xformLabel.setText("Transformer Factory:");
        xformLabel.setToolTipText("Classname of the transformer factory to use. ");

        xformFactoryChooser = new JavaClassChooserComposite(getMuleProject(), advGroup, 256, 0);
        xformFactoryChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
    {
        // create and load XSLT props
        XsltXformProperties xslt = new XsltXformProperties();
        // Absent keys give the defaults from XsltXformProperties: 2 idle, 5 active and empty class
        // names.
        xslt.loadFrom(props);

        // bind
        spnMaxIdleXformers.setSelection(xslt.getMaxIdleTransformers());
        spnMaxActiveXformers.setSelection(xslt.getMaxActiveTransformers());
        // defaultString turns a null class name into an empty string before it reaches the
        // chooser.
        uriResolverChooser.setClassName(StringUtils.defaultString(xslt.getUriResolver()));
        xformFactoryChooser.setClassName(StringUtils.defaultString(xslt.getTransformerFactoryClass()));
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
    {
        // create and load XSLT props
        XsltXformProperties xslt = new XsltXformProperties();
        // Loading first keeps the XSLT text, file, encoding and base values stored by the main
        // page; a bare new object would write its unset fields over them.
        xslt.loadFrom(props);

        // copy from ui
        xslt.setMaxIdleTransformers(spnMaxIdleXformers.getSelection());
        xslt.setMaxActiveTransformers(spnMaxActiveXformers.getSelection());
        xslt.setUriResolver(uriResolverChooser.getClassName());
        xslt.setTransformerFactoryClass(xformFactoryChooser.getClassName());

        // save to props
        xslt.saveTo(props);
    }
}
