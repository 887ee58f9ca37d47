/*
 * Supplies a single error item, as read by SimpleErrorPopUp.
 */
package org.mule.tooling.ui.widgets.errors;

public interface IErrorProvider {
  ErrorItem getIssue();
}
