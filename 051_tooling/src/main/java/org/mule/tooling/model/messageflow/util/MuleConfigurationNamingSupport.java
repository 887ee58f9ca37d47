package org.mule.tooling.model.messageflow.util;

import java.util.HashSet;
import java.util.Set;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Support to create unique names in the context of a mule configuration.
 */
public class MuleConfigurationNamingSupport {

    private Set<String> usedNames;

    /**
     * Collects the names of global entries that are MessageFlowNodes and of every node inside the
     * flows. Global entries of other types add nothing.
     */
    public MuleConfigurationNamingSupport(MuleConfiguration config) {
        usedNames = new HashSet<>();
        for (IMessageFlowEntity entity : config.getGlobalEntries()) {
            if (entity instanceof MessageFlowNode) {
                usedNames.add(((MessageFlowNode) entity).getName());
            }
        }
        for (Container flow : config.getFlows()) {
            processNode(flow);
        }
    }

    /**
     * Obtains a name prefixed with the {@code prefix} parameter which doesn't exists in other global elements or message
     * flows.
     * 
     * @param prefix the base prefix of the name
     * @return a new name that has not been used (created using {@code getAvailableName(prefix, usedNames)})
     */
    public String getAvailableName(String prefix) {
        // The returned name is not added to usedNames, so two calls with the same prefix return
        // the same name until the caller records it.
        return NamingUtils.getAvailableName(prefix, usedNames);
    }

    protected void processNode(MessageFlowNode node) {
        usedNames.add(node.getName());
        // Recursion descends only through Container lanes. Entries under other node types are not
        // collected.
        if (node instanceof Container) {
            for (CompartmentLane lane : ((Container) node).getLanes()) {
                for (IMessageFlowEntity entity : lane.getCompartmentLaneEntries()) {
                    if (entity instanceof MessageFlowNode) {
                        processNode((MessageFlowNode) entity);
                    }
                }
            }
        }
    }

    /**
     * The live set. Names added to it count for later getAvailableName calls.
     */
    public Set<String> getUsedNames() {
        return usedNames;
    }

}
