/*
 * Holds one process-wide wizard page controls object: each set replaces the previous one, and get
 * returns null until something is set.
 */
package org.mule.tooling.model.module;

public class WizardPageControlsProvider {

  private static IWizardPageControls staticControls;

  public static void setCurrentControls(IWizardPageControls controls) {
    WizardPageControlsProvider.staticControls = controls;
  }

  public static IWizardPageControls getCurrentControls() {
    return WizardPageControlsProvider.staticControls;
  }
}
