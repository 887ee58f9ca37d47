package org.mule.tooling.ui.common.internal;

import org.mule.tooling.ui.wizards.extensible.PartStatusHandler;
import org.mule.tooling.ui.wizards.extensible.WizardPagePartExtension;

/**
 * The status handler a part has before it is placed in a page: errors, updates and completeness go nowhere.
 */
public class NaiveStatusHandler implements PartStatusHandler {

  @Override
  public void clearErrors(WizardPagePartExtension part) {
    // NO OP
  }

  @Override
  public void setErrorMessage(WizardPagePartExtension part, String message) {
    // NO OP
  }

  @Override
  public void notifyUpdate(WizardPagePartExtension part, String propertyKey, Object value) {
    // NO OP
  }

  @Override
  public void setPartComplete(WizardPagePartExtension part, boolean isComplete) {
    // NO OP
  }
}
