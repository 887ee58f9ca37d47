/*
 * Builds the SWT form for editing a logger node and copies values between its widgets and the
 * node's property map. The constructor lays out one Group with a two-column grid of label and
 * field pairs, and loadFrom and saveTo convert through LoggerProperties, so defaults and level
 * parsing follow that class. The widgets exist only after the constructor has run createFields, so
 * loadFrom and saveTo depend on construction having finished.
 */
package org.mule.tooling.ui.modules.core.pattern.logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class LoggerPropertiesPage extends MessageFlowNodeComposite {

  /**
   * Width hint, in pixels, given to each label in the first column.
   */
  protected static final int LABEL_WIDTH = 105;
  private Text txtMessage;
  private Combo cmbLevel;
  private Text txtCategory;

  public LoggerPropertiesPage(IMuleProject project, Composite parent) {
    super(project, parent);
    GridLayout layout = new GridLayout(1, false);
    setLayout(layout);
    createFields();
  }


  private void createFields() {
    Group mainGroup = new Group(this, SWT.NONE);
    mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    mainGroup.setLayout(new GridLayout(2, false));

    addItems(mainGroup);
  }

  protected void addItems(Group mainGroup) {
    // One GridData instance is shared by all three labels, so they all get the same width hint.
    GridData gd = new GridData(SWT.BEGINNING);
    gd.widthHint = LABEL_WIDTH;
    Label messageLabel = new Label(mainGroup, SWT.NONE);
    messageLabel.setText("Message:");
    messageLabel
        .setToolTipText("Message that will be logged.  Embedded expressions can be used to extract value "
            + "from the current message.  If no message is specified then the current message is used.");
    messageLabel.setLayoutData(gd);

    txtMessage = new Text(mainGroup, SWT.BORDER);
    txtMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Label levelLabel = new Label(mainGroup, SWT.NONE);
    levelLabel.setText("Level:");
    levelLabel.setToolTipText("The logging level to be used.");
    levelLabel.setLayoutData(gd);

    // Read-only, so the user can only pick one of the five names from Level.getLevelsArray;
    // UNKNOWN is never offered.
    cmbLevel = new Combo(mainGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    cmbLevel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmbLevel.setItems(Level.getLevelsArray());
    // Shows DEBUG until loadFrom replaces it.
    cmbLevel.setText(Level.DEBUG.getValue());

    Label categoryLabel = new Label(mainGroup, SWT.NONE);
    categoryLabel.setText("Category:");
    categoryLabel.setToolTipText("The log category to be used.");
    categoryLabel.setLayoutData(gd);

    txtCategory = new Text(mainGroup, SWT.BORDER);
    txtCategory.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    LoggerProperties loggerProperties = new LoggerProperties();
    loggerProperties.loadFrom(props);

    txtMessage.setText(loggerProperties.getMessage());
    // For a read-only Combo, SWT changes the text only when it matches an item, so an UNKNOWN
    // level leaves the previous choice showing.
    cmbLevel.setText(loggerProperties.getLevel().getValue());
    txtCategory.setText(loggerProperties.getCategory());
  }

  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    LoggerProperties loggerProperties = new LoggerProperties();
    loggerProperties.setMessage(txtMessage.getText());
    // The combo text is always one of the listed names, so parsing maps it back to the matching
    // constant.
    loggerProperties.setLevel(Level.getLevelFromString(cmbLevel.getText()));
    loggerProperties.setCategory(txtCategory.getText());

    loggerProperties.saveTo(props);
  }
}
