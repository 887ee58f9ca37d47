/*
 * Wizard page controls; each disable call pairs with a restore call and a query.
 */
package org.mule.tooling.model.module;

public interface IWizardPageControls {

  void disableCanFinish();

  void restoreCanFinish();

  boolean isFinishDisabled();

  void disableCanGoNext();

  void restoreCanGoNext();

  boolean isGoNextDisabled();


}
