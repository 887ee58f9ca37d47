/*
 * Supplies the enum options for a field editor, computed from the editor and the message flow
 * node.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public interface IOptionsCalculator {
  public List<EnumOption> options(AbstractFieldEditor abstractFieldEditor, IMessageFlowNode node);
}
