/*
 * Menu action that flips an endpoint node between inbound and outbound. The constructor labels the
 * action from the node's direction at creation time and keeps the endpoint's edit part and its
 * parent edit part. calculateEnabled reads the flow from the parent, which must be a FlowEditPart.
 * run mutates the node's direction in place, then hands the old property collection and a rebuilt
 * one to the endpoint edit part's update.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.gef.EditPart;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editpart.EndpointEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.FlowEditPart;
import org.mule.tooling.messageflow.module.MessageFlowNodeAction;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.ui.MuleImages;

public class ChangeDirectionEndpointAction extends MessageFlowNodeAction
{

    /**
     * Seeded by the caller. Once calculateEnabled sets it to false, nothing sets it back to true,
     * so later checks stay disabled.
     */
    private boolean enabled;
    private EntityEditPart<?> entityEditPart;
    /**
     * Typed as Object but cast to FlowEditPart in calculateEnabled. Any other parent edit part
     * throws ClassCastException there.
     */
    private Object parent;

    public ChangeDirectionEndpointAction(IMuleProject muleProject, MessageFlowNode node,  IWorkbenchPart part, boolean enabled,   EntityEditPart<?> entity, EditPart parent)
    {
        super(muleProject, node, part);
        initialize(enabled, entity,parent);
    }

    private void initialize(boolean enabled, EntityEditPart<?> entity, EditPart parent)
    {
        this.enabled = enabled;
        // The label describes the opposite of the direction at construction. It is not refreshed
        // if the direction changes later.
        EndpointNode endpointNode = (EndpointNode) getNode();
        if (endpointNode.getDirection() == EndpointDirection.INBOUND)
        {
            setText("Convert to an outbound endpoint");
        }
        else
        {
            setText("Convert to an inbound endpoint");
        }
        this.setImageDescriptor(MuleImages.DESC_CHANGE_DIRECTION_ENDPOINT);
        this.entityEditPart = entity;
        this.parent = parent;
    }

    protected boolean calculateEnabled()
    {
    	
    	// The owning flow is needed because sub-flows cannot hold a converted endpoint.
    	Flow flow = (Flow) ((FlowEditPart)this.parent).getEntityDecorator().getEntity();
    	
        EndpointDefinition endpointDefinition = (EndpointDefinition) MuleCorePlugin.getModuleManager().getDefinition(getNode().getType());
		// Conversion needs both directions supported by the endpoint's definition and a flow that
		// is not a sub-flow. For example, an endpoint whose definition supports only inbound is
		// disabled even inside a normal flow.
		if (!endpointDefinition.isSupportsInbound() || !endpointDefinition.isSupportsOutbound() || flow.isSubFlow())
		{
            this.enabled = false;
        }
        return enabled;
    }

    public void run()
    {
        PropertyCollection properties = getNode().getProperties();
        // The new collection holds the same Property objects as the current one, so only the list
        // itself is separate.
        PropertyCollection after = new PropertyCollection();
        for (Property q : properties.getProperties())
        {
            after.getProperties().add(q);
        }
        EndpointNode node = (EndpointNode) getNode();
        if (node.getDirection() == EndpointDirection.INBOUND)
        {
            node.setDirection(EndpointDirection.OUTBOUND);
        }
        else
        {
            node.setDirection(EndpointDirection.INBOUND);
        }

        Property q = new Property();
        q.setName("endpointnode");
        // The value is the node's "name" property looked up through a PropertiesMap over its
        // properties, with the node name passed as the second argument.
        q.setValue(new PropertiesMap(getNode().getProperties().getProperties()).getProperty("name", getNode().getName()));
        after.getProperties().add(q);

        ((EndpointEditPart) entityEditPart).update(properties, after);
    }
}
