/*
 * Dialog controller that only remembers the reference attribute it is bound to; it accepts every
 * update as it is and never forces a save. Subclasses pick the attribute by passing its name to
 * the constructor.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;

/**
 * Dialog controller bound to a reference attribute. This is not a singleton instance.
 */
public abstract class DataSenseEditorController implements IDialogController, IForceSave {

  /**
   * Fixed at construction, so each controller instance stays bound to one attribute for its whole
   * life.
   */
  private final String referenceAttributeName;

  public DataSenseEditorController(String referenceAttributeName) {
    this.referenceAttributeName = referenceAttributeName;
  }

  @Override
  public boolean doUpdate(ISimpleHost pageHost, PropertyCollectionMap newProperties, NodeDefinition definition,
                          IMuleProject muleProject, MuleConfiguration configuration) {
    // Always reports success and leaves the new properties, project and configuration untouched.
    return true;
  }

  public String getReferenceAttributeName() {
    return referenceAttributeName;
  }

  @Override
  public boolean hasToForceSave(MuleConfiguration muleConfiguration, IMuleProject muleProject,
                                IMessageFlowNode messageFlowEntity) {
    // Never asks the host to force a save, whatever configuration or node is passed.
    return false;
  }

}
