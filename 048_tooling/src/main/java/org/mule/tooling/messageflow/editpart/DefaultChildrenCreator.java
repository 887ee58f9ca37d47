/*
 * Builds the ordered child decorators of a nested container and links each neighbouring pair with
 * a REQUEST_FLOW connector, so the entries form one chain. An entry that already has an edit part
 * in the viewer reuses that part's decorator after its inbound and outbound lists are cleared;
 * other entries get a newly wrapped decorator. A shared stateless instance is offered for reuse.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.layout.NestedContainerChildrenCreator;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class DefaultChildrenCreator implements NestedContainerChildrenCreator {

    public static final DefaultChildrenCreator instance = new DefaultChildrenCreator();

    @Override
    public List<EntityDecorator<?>> createChildren(NestedContainerEditPart editPart) {
        List<EntityDecorator<?>> children = new ArrayList<>();
        NestedContainer entity = (NestedContainer) editPart.getEntity();
        List<IMessageFlowEntity> childElements = entity.getCompartmentLaneEntries();
        EntityDecorator<?> last = null;
        for (IMessageFlowEntity childEntity : childElements) {
            EntityEditPart<?> entityEditPart = MessageFlowEditor.findEditPartInRegistry(editPart.getViewer(), childEntity);
            EntityDecorator<?> wrappedEntity = null;
            if(entityEditPart != null) {
                wrappedEntity = entityEditPart.getEntityDecorator();
                // Clearing both lists means a reused decorator carries only the connectors made in
                // this pass, not those from an earlier build.
                wrappedEntity.getInbound().clear();
                wrappedEntity.getOutbound().clear();
            } else {
                wrappedEntity = MessageFlowFactory.getWrappedEntity(childEntity);
            }
            children.add(wrappedEntity);
            // For entries A, B, C the first pass makes no connector, then A to B and B to C are
            // created, giving two connectors for three entries.
            createConnection(last, wrappedEntity);
            last = wrappedEntity;
        }
        return children;
    }

    protected void createConnection(EntityDecorator<?> last, EntityDecorator<?> wrappedEntity) {
        // The first entry has no predecessor, so nothing is linked.
        if (last != null) {
            MessageFlowFactory.createConnector(last, wrappedEntity, ConnectorType.REQUEST_FLOW);
        }
    }
}
