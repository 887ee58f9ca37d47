/*
 * Derives a string value from the current value, editor and node.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface IValueCalculator {
  public String value(String currentValue, AbstractFieldEditor abstractFieldEditor, IMessageFlowNode node);
}
