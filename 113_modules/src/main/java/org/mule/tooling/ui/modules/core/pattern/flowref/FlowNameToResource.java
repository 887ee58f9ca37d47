/*
 * Visits Mule configuration entities and records, for each flow, the configuration file that
 * declares it, keyed by flow name.
 */
package org.mule.tooling.ui.modules.core.pattern.flowref;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleConfigurationVisitor;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class FlowNameToResource implements IMuleConfigurationVisitor {

    private Map<String, IFile> flowNameToResource = new HashMap<String, IFile>();

    public boolean accept(IFile configResource, MuleConfiguration config, MessageFlowEntity entity) {
        if (entity instanceof Flow) {
            Flow flow = (Flow) entity;
            // A later flow with the same name replaces the earlier entry, so the map keeps the
            // last file visited.
            flowNameToResource.put(flow.getName(), configResource);
            return false;
        }
        return true;
    }

    /**
     * Returns the live map, not a copy, so callers can change it; setFlowNameToResource replaces
     * it wholesale.
     */
    public Map<String, IFile> getFlowNameToResource() {
        return flowNameToResource;
    }

    public void setFlowNameToResource(Map<String, IFile> flowNameToResource) {
        this.flowNameToResource = flowNameToResource;
    }
}
