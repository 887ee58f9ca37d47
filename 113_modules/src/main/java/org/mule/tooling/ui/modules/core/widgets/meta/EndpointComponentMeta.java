/*
 * Component metadata for endpoint definitions: it resolves the XML element name a node is written
 * as, and filters attribute helpers by endpoint direction. A global element takes the first
 * element listed in the module manager's global definition with the same id. A flow endpoint node
 * takes the definition's inbound or outbound element according to its direction. canExecute
 * rejects a helper whose mode names the other direction.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class EndpointComponentMeta extends AbstractComponentMeta {

    public EndpointComponentMeta(Namespace ns, NodeDefinition def, LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInheritArg) {
        super(ns, def, loadCommonProperties, doNotInheritArg);
    }

    @Override
    public QName getQName(MessageFlowEntity node) {
        // The cast assumes this meta was built with an EndpointDefinition, as
        // EndpointContributionHandler does.
        EndpointDefinition def = (EndpointDefinition) definition;
        if (node instanceof GlobalElement) {
            GlobalDefinition global = MuleCorePlugin.getModuleManager().getGlobalDefinition(def.getId());

            return (QName) global.getMuleElements().get(0);
        } else {
            EndpointNode node2 = (EndpointNode) node;
            // Any direction other than INBOUND uses the outbound element.
            if (node2.getDirection() == EndpointDirection.INBOUND) {
                return def.getInboundMuleElement();
            } else {
                return def.getOutboundMuleElement();
            }
        }
    }

    @Override
    protected boolean canExecute(AttributeHelper helper, IMessageFlowNode node) {
        EndpointNode endpointNode = (EndpointNode) node;
        // A null or empty mode applies to both directions. For example, mode "inbound" is
        // upper-cased to INBOUND and matches only inbound nodes. valueOf throws
        // IllegalArgumentException for a mode that names no EndpointDirection constant.
        if (!StringUtils.isEmpty(helper.getMode())) {
            if (EndpointDirection.valueOf(helper.getMode().toUpperCase()) != endpointNode.getDirection()) {
                return false;
            }
        }
        return true;
    }

}
