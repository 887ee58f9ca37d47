/*
 * Panel that edits only the connector reference of an endpoint while keeping its address and
 * exchange pattern. loadFrom reads all three through EndpointProperties, puts the reference in the
 * text box and stores the other two in fields. saveTo writes the text box and those stored fields
 * back. loadFrom must run before saveTo.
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

public class EndpointPropertiesGroup
{
  private Text txtConnRef;
  
  /**
   * address and exchangePattern hold the values from the last loadFrom. Until then they are null.
   */
  private String address;
  
  private String exchangePattern; 

  public EndpointPropertiesGroup(Composite parent, int labelWidth)
  {
    Group connGroup = new Group(parent, SWT.NONE);
    connGroup.setText("Connector Reference");
    connGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    connGroup.setLayout(new GridLayout(2, false));

    Label connRefLabel = new Label(connGroup, SWT.NONE);
    connRefLabel.setText("Connector Ref:");
    connRefLabel.setToolTipText("Connector reference name.");
    GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    gd.widthHint = labelWidth;
    connRefLabel.setLayoutData(gd);
    txtConnRef = new Text(connGroup, SWT.BORDER);
    txtConnRef.addVerifyListener(UiUtils.getNameValidator(txtConnRef));
    txtConnRef.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props)
  {
    EndpointProperties ep = new EndpointProperties();
    ep.loadFrom(props);
    // defaultString guards against a null reference reaching setText.
    txtConnRef.setText(StringUtils.defaultString(ep.getConnectorRef()));
    this.address = ep.getAddress();
    this.exchangePattern = ep.getExchangePattern();
  }

  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props)
  {
    EndpointProperties ep = new EndpointProperties();
    // Make sure properties we are not editing are retained.
    ep.loadFrom(props);
    // Modify
    ep.setConnectorRef(txtConnRef.getText());
    // The loadFrom just above is overridden for these two values by the cached fields. If saveTo
    // runs without an earlier loadFrom, null replaces whatever the map held.
    ep.setAddress(address);
    ep.setExchangePattern(exchangePattern);
    // Save
    ep.saveTo(props);
  }
}
