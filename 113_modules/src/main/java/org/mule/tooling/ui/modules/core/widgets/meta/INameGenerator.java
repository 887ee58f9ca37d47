/*
 * Produces a name from a property collection and tests whether a dom4j element is accepted.
 * postFill then receives an element together with an attribute map.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.dom4j.Element;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface INameGenerator {

    String getName(PropertyCollection name);

    boolean accept(Element elementName);

    void postFill(Element element, PropertyCollectionMap attributeMap);
}
