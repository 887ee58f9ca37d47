/*
 * On load, sets an enableSpringSecurityManager property from whether securityManager-ref is
 * non-empty; saving leaves the properties as they are.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CXFPersistenceTransformer implements AttributesPersistenceTransformer {

  public CXFPersistenceTransformer() {
  }

  @Override
  public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
    String securityManagerRef = props.getProperty("securityManager-ref", "");
    // Example: any non-empty reference, even whitespace, gives "true"; an absent one gives
    // "false".
    boolean found = !securityManagerRef.equals("");
    props.addProperty("enableSpringSecurityManager", Boolean.toString(found));
  }

  @Override
  public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {
  }

}
