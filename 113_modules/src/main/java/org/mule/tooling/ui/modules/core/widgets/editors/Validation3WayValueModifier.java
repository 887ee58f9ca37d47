package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;

/**
 * Loads the three radio booleans that choose how a validation setting is given: not at all
 * (id prefix + "None"), by a global reference (prefix + "GlobalRef") or as a nested element
 * (prefix + "Nested"). The radio matching the node's configuration loads "true", the two others
 * "false"; a nested element wins over a reference. Editors with other ids keep their value.
 */
public abstract class Validation3WayValueModifier implements ILoadedValueModifier {

  static final String NONE = "None";
  static final String GLOBAL_REF = "GlobalRef";
  static final String NESTED = "Nested";

  @Override
  public String getModifiedValue(IFieldEditor fieldEditor, IMessageFlowNode messageFlowNode, PropertyCollectionMap properties,
                                 String value) {
    String id = fieldEditor.getHelper().getId();
    String prefix = getPrefix();
    if (!id.equals(prefix + NONE) && !id.equals(prefix + GLOBAL_REF) && !id.equals(prefix + NESTED)) {
      return value;
    }
    String selected;
    if (haveNestedConfiguration(properties)) {
      selected = prefix + NESTED;
    } else if (haveGlobalRefConfiguration(properties)) {
      selected = prefix + GLOBAL_REF;
    } else {
      selected = prefix + NONE;
    }
    return Boolean.toString(selected.equals(id));
  }

  protected abstract Boolean haveNestedConfiguration(PropertyCollectionMap props);

  protected abstract Boolean haveGlobalRefConfiguration(PropertyCollectionMap props);

  /** Start of the ids of the three radio booleans. */
  protected abstract String getPrefix();
}
