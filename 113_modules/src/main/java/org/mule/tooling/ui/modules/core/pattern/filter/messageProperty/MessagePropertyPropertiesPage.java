/*
 * Provides an SWT panel for editing a message-property filter's pattern, case-sensitive flag and
 * scope as label/control rows in a two-column group. The public loadFrom and saveTo convert
 * between a node's property map and a MessagePropertyFilterProperties. Their protected overloads
 * move values between that object and the controls, so a subclass can extend either step. The
 * controls are built in the constructor, so they exist before any load or save.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.messageProperty;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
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

public class MessagePropertyPropertiesPage extends MessageFlowNodeComposite {

  /**
   * Width hint for the label column, so the controls line up across rows.
   */
  protected final static int LABEL_WIDTH = 105;
  
  private Text txtPattern;
  private Button btnCaseSensitive;
  private Combo cmbScope;
  
  public MessagePropertyPropertiesPage(IMuleProject project,
      Composite parent) {
    super(project, parent);
    
    // add the properties fields to be edited for the filter
    GridLayout layout = new GridLayout(1, false);
    this.setLayout(layout);
    
    // Runs after the layout is set, because createFields adds the group that fills this composite.
    createFields();
  }
  
  private void createFields() {
    Group mainGroup = new Group(this, SWT.NONE);
    mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Two columns pair each label with the control created right after it, so creation order fixes
    // the rows.
    mainGroup.setLayout(new GridLayout(2, false));
    
    addItems(mainGroup);
  }

  /**
   * Called during construction, so an override runs before the subclass's own constructor body and
   * cannot rely on state set there.
   */
  protected void addItems(Group mainGroup) {
    
    // pattern
    Label patternLabel = new Label(mainGroup, SWT.NONE);
    patternLabel.setText("Pattern:");
    patternLabel.setToolTipText(
        "The property name and optionally a value to use when matching. " +
        "If the expression is just a property name, the filter will check " + 
        "that the property exists. Users can also use '=' and '!=' to " +
        "determine a specific value for a property.");
    // This one GridData gives all three labels the same width hint.
    GridData gd = new GridData(GridData.BEGINNING);
    gd.widthHint = LABEL_WIDTH;
    patternLabel.setLayoutData(gd);
    
    txtPattern = new Text(mainGroup, SWT.BORDER);
    txtPattern.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // case sensitive
    Label caseLabel = new Label(mainGroup, SWT.NONE);
    caseLabel.setText("Case Sensitive:");
    caseLabel.setToolTipText("If false, the comparison ignores case.");
    caseLabel.setLayoutData(gd);
    
    btnCaseSensitive = new Button(mainGroup, SWT.CHECK);
    btnCaseSensitive.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // scope
    Label scopeLabel = new Label(mainGroup, SWT.NONE);
    scopeLabel.setText("Scope:");
    scopeLabel.setToolTipText("Property scope to lookup the value from.");
    scopeLabel.setLayoutData(gd);
    
    // READ_ONLY limits the choice to the listed scopes. The list comes from getScopesArray, which
    // leaves out "unknown".
    cmbScope = new Combo(mainGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
    cmbScope.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    cmbScope.setItems(Scope.getScopesArray());
    // Preselects OUTBOUND, the same default that MessagePropertyFilterProperties uses.
    cmbScope.setText(Scope.OUTBOUND.getValue());   
  }
  
  public void loadFrom(IMessageFlowNode node,
      PropertyCollectionMap props) {

    MessagePropertyFilterProperties payloadFilterProperties = 
        new MessagePropertyFilterProperties();
    // Missing keys take the defaults in MessagePropertyFilterProperties.loadFrom, for example ""
    // for the pattern.
    payloadFilterProperties.loadFrom(props);
    
    // now set the controls with the loaded values
    loadFrom(payloadFilterProperties);
  }
  
  protected void loadFrom(MessagePropertyFilterProperties
      messagePropertyFilterProperties) {
  
    txtPattern.setText(messagePropertyFilterProperties.getPattern());
    btnCaseSensitive.setSelection(messagePropertyFilterProperties
        .getCaseSensitive());
    cmbScope.setText(messagePropertyFilterProperties.getScope().getValue());
  }
  
  public void saveTo(IMessageFlowNode node,
      PropertyCollectionMap props) {

    // A fresh object is filled only from the controls, so values not shown on this page keep the
    // object's defaults when saved.
    MessagePropertyFilterProperties messagePropertyFilterProperties = 
        new MessagePropertyFilterProperties();
    
    // get the data from the controls
    saveTo(messagePropertyFilterProperties);
    
    // and save it on the FilterProperties
    messagePropertyFilterProperties.saveTo(props);
  }
  
  protected void saveTo(MessagePropertyFilterProperties
      messagePropertyFilterProperties) {
    
    messagePropertyFilterProperties.setPattern(txtPattern.getText());
    messagePropertyFilterProperties.setCaseSensitive(
        btnCaseSensitive.getSelection());
    // The combo text is mapped back case-insensitively. Empty text gives UNKNOWN.
    messagePropertyFilterProperties.setScope(Scope.getScopeFromString(
        cmbScope.getText()));
  }
}
