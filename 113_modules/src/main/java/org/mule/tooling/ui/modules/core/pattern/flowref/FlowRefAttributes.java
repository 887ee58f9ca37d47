/*
 * Describes the flow-ref element in the Mule namespace for the attributes editor. It has one
 * General group holding a single name attribute that refers to a flow.
 */
package org.mule.tooling.ui.modules.core.pattern.flowref;

import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.Attributes;
import org.mule.tooling.ui.modules.core.widgets.meta.FlowAttributeHelper;

public class FlowRefAttributes extends Attributes {

    public FlowRefAttributes() {
        super("flow-ref", IMuleNamespaces.NS_MULE);
        AttributeGroup newGroup = newGroup("General");
        FlowAttributeHelper hp = new FlowAttributeHelper("name", false);
        hp.setDescription("Name of the referenced flow.");
        newGroup.add(hp);
    }
}
