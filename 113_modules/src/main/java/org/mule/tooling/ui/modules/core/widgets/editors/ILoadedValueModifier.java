/*
 * Returns a replacement for a value loaded into a field editor, given the editor, its message flow
 * node and properties.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public interface ILoadedValueModifier {

  public String getModifiedValue(IFieldEditor fieldEditor, IMessageFlowNode messageFlowNode, PropertyCollectionMap properties, String value);
}
