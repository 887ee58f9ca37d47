/*
 * Adds a labelled name field for a global filter to a composite supplied by the caller, and copies
 * its text to and from BaseFilterProperties.
 */
package org.mule.tooling.ui.modules.core.pattern.filter;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.modules.core.utils.UiUtils;

public class GlobalFilterPropertiesGroup {

    private Text txtName;

    public GlobalFilterPropertiesGroup(Composite mainGroup, int labelWidth) {
        Label nameLabel = new Label(mainGroup, SWT.NONE);
        nameLabel.setText("Name:");
        nameLabel.setToolTipText("The name of the global filter");
        GridData gd = new GridData(1);
        // labelWidth is a pixel width hint that lets labels line up; GridData requires the parent
        // composite to use a GridLayout.
        gd.widthHint = labelWidth;
        nameLabel.setLayoutData(gd);

        txtName = new Text(mainGroup, SWT.BORDER);
        txtName.addVerifyListener(UiUtils.getNameValidator(txtName));
        txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public void loadFrom(BaseFilterProperties baseFilterProperties) {
        // A null name becomes an empty string, because SWT's Text.setText rejects null.
        txtName.setText(StringUtils.defaultString(baseFilterProperties.getName()));
    }

    public void saveTo(BaseFilterProperties baseFilterProperties) {
        baseFilterProperties.setName(txtName.getText());
    }
}
