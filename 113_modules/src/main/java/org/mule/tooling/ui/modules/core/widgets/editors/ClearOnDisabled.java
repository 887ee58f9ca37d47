/*
 * Keeps a loaded value only while the field editor is enabled; for a disabled editor it returns an
 * empty string, whatever the original value was.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

public class ClearOnDisabled implements ILoadedValueModifier {

  @Override
  public String getModifiedValue(IFieldEditor currentFieldEditor, IMessageFlowNode currentNode,
                                 PropertyCollectionMap propertyCollections, String originalValue) {
    return currentFieldEditor.isEnabled() ? originalValue : "";
  }
}
