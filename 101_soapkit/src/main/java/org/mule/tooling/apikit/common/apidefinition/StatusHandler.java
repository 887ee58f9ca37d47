package org.mule.tooling.apikit.common.apidefinition;

/**
 * The wizard page that hosts an API definition step: the step reports through it whether its part
 * of the page is complete and what is wrong when it is not.
 */
public interface StatusHandler {

  void setPartComplete(boolean complete);

  void setErrorMessage(String errorMessage);

  void clearErrors();
}
