/*
 * Supplies the full list of error items to show, as read by ErrorListDialog.
 */
package org.mule.tooling.ui.widgets.errors;

import java.util.List;

public interface IErrorListProvider {

  public List<ErrorItem> getIssues();
}
