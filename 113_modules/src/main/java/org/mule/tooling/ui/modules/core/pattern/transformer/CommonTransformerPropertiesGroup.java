package org.mule.tooling.ui.modules.core.pattern.transformer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.utils.UiUtils;

/**
 * Holds common fields edited regardless of what transformer is selected.
 */
public class CommonTransformerPropertiesGroup {

    private Text txtName;

    /**
     * Constructor.
     * 
     * @param parent
     *            Parent composite.
     * @param labelWidth
     *            Width to use for labels.
     */
    public CommonTransformerPropertiesGroup(Composite parent, int labelWidth) {
        // input section
        Group xformGroup = new Group(parent, SWT.NONE);
        xformGroup.setText("Transformer");
        xformGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        xformGroup.setLayout(new GridLayout(2, false));

        // edit name
        Label nameLabel = new Label(xformGroup, SWT.NONE);
        nameLabel.setText("Name:");
        nameLabel.setToolTipText("Name by which the global transformer is referenced.");
        // widthHint fixes the label column at the caller's labelWidth. VERTICAL_ALIGN_BEGINNING
        // keeps the label at the top of its row.
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = labelWidth;
        nameLabel.setLayoutData(gd);
        txtName = new Text(xformGroup, SWT.BORDER);
        // The verify listener filters each edit before it reaches the field.
        txtName.addVerifyListener(UiUtils.getNameValidator(txtName));
        txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Initialize the fields from the property map.
     * 
     * @param props
     *            Property map.
     */
    public void loadFrom(PropertyCollectionMap props) {
        // The name is read through BaseTransformerProperties so the key lives in one place.
        // defaultString turns a missing name into "", because SWT Text.setText rejects null.
        BaseTransformerProperties base = new BaseTransformerProperties();
        base.loadFrom(props);
        txtName.setText(StringUtils.defaultString(base.getName()));
    }

    /**
     * Save the fields to the property map.
     * 
     * @param props
     *            Property map.
     */
    public void saveTo(PropertyCollectionMap props) {
        // The map is loaded before the name is set, so any other fields that base.saveTo writes
        // back carry the values read from the map, not fresh defaults.
        BaseTransformerProperties base = new BaseTransformerProperties();
        base.loadFrom(props);
        base.setName(txtName.getText());
        base.saveTo(props);
    }

}
