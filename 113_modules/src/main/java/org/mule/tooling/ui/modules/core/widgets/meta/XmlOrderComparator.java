/*
 * Orders attribute helpers and nested containers by their XML order. An AttributeHelper supplies
 * its order directly. A nested container's order comes from its type's definition, looked up
 * through the module manager's node definition resolver. Any other object gets -1.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Comparator;

import org.mule.tooling.messageflow.util.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.module.NestedContainerDefinition;

public final class XmlOrderComparator implements Comparator<Object> {

  @Override
  public int compare(Object o1, Object o2) {
    final Integer xmlOrder1 = getXmlOrder(o1);
    final Integer xmlOrder2 = getXmlOrder(o2);
    // Comparing the two Integers gives ascending XML order.
    return xmlOrder1.compareTo(xmlOrder2);
  }

  public Integer getXmlOrder(Object o) {
    Integer xmlOrder = -1;
    if (o instanceof AttributeHelper) {
      xmlOrder = ((AttributeHelper) o).getXmlOrder();
    } else if (o instanceof NestedContainer) {
      final ModuleManagerNodeDefinitionResolver moduleManagerNodeDefinitionResolver = ModuleManagerNodeDefinitionResolver.get();
      // The cast expects the resolver to return a NestedContainerDefinition for the container's
      // type.
      final NestedContainerDefinition definition = (NestedContainerDefinition) moduleManagerNodeDefinitionResolver.getNodeDefinition(((NestedContainer) o).getType());
      xmlOrder = definition.getXmlOrder();
    }
    return xmlOrder;
  }
}
