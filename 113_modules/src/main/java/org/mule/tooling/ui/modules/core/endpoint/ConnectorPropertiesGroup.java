/*
 * SWT group that edits one connector property, its name. The constructor builds the widgets.
 * loadFrom fills the text box from a property map through ConnectorProperties, and saveTo writes
 * the box back the same way. The node argument is passed to both methods but never read.
 */
package org.mule.tooling.ui.modules.core.endpoint;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.utils.UiUtils;

public class ConnectorPropertiesGroup
{
  /**
   * The only state kept between loadFrom and saveTo is the text this widget holds.
   */
  private Text txtName;

  public ConnectorPropertiesGroup(Composite parent, int labelWidth)
  {
    Group connGroup = new Group(parent, SWT.NONE);
    connGroup.setText("Connector Identification");
    connGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Two columns: labels go in the first column and the inputs stretch across the second.
    connGroup.setLayout(new GridLayout(2, false));

    Label nameLabel = new Label(connGroup, SWT.NONE);
    nameLabel.setText("Name:");
    nameLabel.setToolTipText("Unique connector name.");
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    // The caller's labelWidth lets several groups on one page align their label columns.
    gd.widthHint = labelWidth;
    nameLabel.setLayoutData(gd);
    txtName = new Text(connGroup, SWT.BORDER);
    // The validator from UiUtils can reject keystrokes before they reach the text.
    txtName.addVerifyListener(UiUtils.getNameValidator(txtName));
    txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
  {
    ConnectorProperties conn = new ConnectorProperties();
    conn.loadFrom(props);
    // defaultString turns a null name into "", because setText is not given null here.
    txtName.setText(StringUtils.defaultString(conn.getName()));
  }

  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
  {
    ConnectorProperties conn = new ConnectorProperties();
    // The name is copied exactly as typed, with no trimming, so an empty box saves an empty name.
    conn.setName(txtName.getText());
    conn.saveTo(props);
  }
}
