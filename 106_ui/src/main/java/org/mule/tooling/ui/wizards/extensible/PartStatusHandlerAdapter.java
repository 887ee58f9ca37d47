package org.mule.tooling.ui.wizards.extensible;

/**
 * A part status handler that ignores every callback; subclasses override the ones they need.
 */
public abstract class PartStatusHandlerAdapter implements PartStatusHandler {

  @Override
  public void clearErrors(WizardPagePartExtension part) {
  }

  @Override
  public void setErrorMessage(WizardPagePartExtension part, String message) {
  }

  @Override
  public void notifyUpdate(WizardPagePartExtension part, String propertyKey, Object value) {
  }

  @Override
  public void setPartComplete(WizardPagePartExtension part, boolean isComplete) {
  }
}
