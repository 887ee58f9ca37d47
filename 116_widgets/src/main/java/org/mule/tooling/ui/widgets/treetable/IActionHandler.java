/*
 * Callback run when an editor action such as Add or Remove fires.
 */
package org.mule.tooling.ui.widgets.treetable;

public interface IActionHandler {
    public void onActionPerform();
}
