/*
 * Exposes the wizard page controls object that callers disable or restore.
 */
package org.mule.tooling.model.module;

public interface IWizardPageControlsProvider {
  public IWizardPageControls getPageControls();
}
