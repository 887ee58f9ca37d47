/*
 * Prepares and checks wrapping the current editor selection in a new container built from a
 * container definition. The constructor stores the configuration, creates an index-ordered map and
 * runs setup. setup finds the open editor for that configuration and collects the selected entity
 * edit parts; when they sit in a compartment lane, it records each entity under its lane index.
 * validate, which canExecute uses, needs a non-empty selection of message flow nodes that share
 * one parent, checks that the container accepts each node and the enclosing node accepts the
 * container, then applies the base check.
 */
package org.mule.tooling.messageflow.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;

/**
 * This command creates a container and wraps the selected nodes inside of it.
 */
public class AbstractWrapEntityInContainerCommand extends AbstractWrapEntityInCommand<ContainerDefinition> {

    private CompartmentLaneDecorator<?> container;
    /**
     * Selected entities keyed by their index in the lane; a TreeMap, so iteration runs in
     * ascending index order.
     */
    protected Map<Integer, MessageFlowEntity> entities;
    private MuleConfiguration muleConfiguration;
    protected Container createdContainer;

    public AbstractWrapEntityInContainerCommand(MuleConfiguration muleConfiguration, ContainerDefinition containerDefinition) {
        super(containerDefinition);
        this.muleConfiguration = muleConfiguration;
        // The map must exist and the configuration must be set before setup runs, because setup
        // looks up the editor by configuration and fills the map.
        this.entities = new TreeMap<Integer, MessageFlowEntity>();
        setup();
    }

    public MuleConfiguration getMuleConfiguration() {
        return muleConfiguration;
    }

    @Override
    public boolean canExecute() {
        return validate();
    }

    public boolean validate() {

    	ContainerDefinition containerDefinition = getNodeDefinition();
        // An empty selection cannot be wrapped, and this check keeps getFirstEditPart below from
        // reading index 0 of an empty list.
        if (getEntityEditParts().size() == 0) {
            return false;
        }

    	EntityEditPart<MessageFlowEntity> firstEditPart = getFirstEditPart();
        EditPart parentEditPart = firstEditPart.getParent();
        for (EntityEditPart<?> entityEditPart : getEntityEditParts()) {

            if(!(entityEditPart.getEntity() instanceof IMessageFlowNode)){
                return false;
            }
            //this command only applies when the parent of all elements to be wrapped are the same.
            if (entityEditPart.getParent() != parentEditPart) {
                return false;
            }

            IMessageFlowNode guestNode = (IMessageFlowNode) entityEditPart.getEntity();
            // A fresh host container is built for each guest only to give the accepts filter a
            // concrete parent to test against; it is not added to the model.
            IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
            Container host = MessageFlowFactory.createContainer(context, muleConfiguration, containerDefinition);
            NodeDefinition guest = guestNode.getDefinition();
            // Comments fit in any container; other nodes must pass the accepts filter of the
            // definition's default container definition.
            boolean acceptsChild = ModelUtils.isComment(guestNode) || containerDefinition.getDefaultContainerDefinition().getAcceptsFilter()
                    .accepts(host, guest, ModuleManagerNodeDefinitionResolver.get());
            if ( ! acceptsChild) {
                return false;
            }
        }        
        
        // The node enclosing the selection must also allow the new container, first through the
        // container definition's accepted-by filter.
        IMessageFlowNode parentMessageFlowNode = MessageFlowUtils.getParentMessageFlowNode(firstEditPart);
        if (parentMessageFlowNode != null) {
            String type = parentMessageFlowNode.getType();
            if (type != null) {
                NodeDefinition definition = parentMessageFlowNode.getDefinition();
                if (definition != null) {
                    boolean accepts = getNodeDefinition().getAcceptedByFilter().accepts(parentMessageFlowNode, definition, ModuleManagerNodeDefinitionResolver.get());
                    if ( ! accepts) {
                        return false;
                    }
                    // When the enclosing node is a nested container, its own accepts filter must
                    // also take the container definition, tested against a newly created nested
                    // container.
                    if (definition instanceof NestedContainerDefinition) {
                        NestedContainerDefinition nestedContainerDefinition = (NestedContainerDefinition) definition;
                        INodeDefinitionFilter acceptsFilter = nestedContainerDefinition.getAcceptsFilter(); 
                        NestedContainer createNestedContainer = MessageFlowFactory.createNestedContainer(nestedContainerDefinition);
                        boolean acceptsChild = acceptsFilter.accepts(createNestedContainer, containerDefinition, ModuleManagerNodeDefinitionResolver.get());
                        if ( ! acceptsChild ) {
                            return false;
                        }
                    }
                }
            }
        }
        return super.canExecute();
    }

    public EntityEditPart<MessageFlowEntity> getFirstEditPart() {
        return (EntityEditPart<MessageFlowEntity>) this.getEntityEditParts().get(0);
    }

    public void setup() {
        MessageFlowEditor sourceOwnerEditor = getSourceOwnerEditor();
        setOwner(sourceOwnerEditor);
        // Only EntityEditPart instances from the viewer selection are kept; other selected parts
        // are dropped.
        List<?> selectedEditParts = getOwner().getViewer().getSelectedEditParts();
        setEntityEditParts(new ArrayList<EntityEditPart<?>>());
        List<EntityEditPart<?>> entityEditParts = getEntityEditParts();
        for (Object object : selectedEditParts) {
            if (object instanceof EntityEditPart<?>) {
                EntityEditPart<?> entityEditPart = (EntityEditPart<?>) object;
                entityEditParts.add(entityEditPart);
            }
        }
        Object parentModel = getFirstEditPart().getParent().getModel();

        // When the parent is not a compartment lane, container stays unset and no entities are
        // recorded.
        if (parentModel instanceof CompartmentLaneDecorator<?>) {
            setupParent((CompartmentLaneDecorator<?>) parentModel);
            // remember each selected element together with its index in the lane
            for (EntityEditPart<?> entityEditPart : getEntityEditParts()) {
                MessageFlowEntity child = entityEditPart.getEntity();
                // Example: selecting the entities at lane indices 3 and 1, in that order, stores
                // them as {1, 3}.
                entities.put(getContainer().findEntityIndex(child), child);
            }
            return;
        }
    }

    private MessageFlowEditor getSourceOwnerEditor() {
        // Picks the first open editor whose configuration equals this command's configuration, and
        // throws IllegalStateException when none is open.
        return MessageFlowUtils.getOpenMessageFlowEditors().stream().filter(editor -> editor.getMuleConfiguration().equals(this.muleConfiguration)).findFirst()
                .orElseThrow(() -> new IllegalStateException("the editor where this command was created must be open and should be found"));
    }

    public void putElementsBack() {
        Set<Map.Entry<Integer, MessageFlowEntity>> entrySet = entities.entrySet();
        // Reinserting in ascending index order puts each entity back at its old position: with {1,
        // 3}, entity 1 goes back first, so index 3 again counts it.
        for (Map.Entry<Integer, MessageFlowEntity> entry : entrySet) {
            getContainer().addEntity(entry.getKey(), entry.getValue());
        }
    }

    public void removeElements(boolean fireEvent) {
        // Removal is by entity rather than by index, so later indices shifting during removal has
        // no effect; fireEvent is passed through to the lane.
        for (MessageFlowEntity messageFlowEntity : entities.values()) {
            getContainer().removeEntity(messageFlowEntity, fireEvent);
        }
    }

    public void setupParent(CompartmentLaneDecorator<?> compartmentLaneDecorator) {
        setContainer(compartmentLaneDecorator);

    }

    public CompartmentLaneDecorator<?> getContainer() {
        return container;
    }

    public void setContainer(CompartmentLaneDecorator<?> compartmentLaneDecorator) {
        this.container = compartmentLaneDecorator;
    }

    public Container getCreatedContainer() {
        return createdContainer;
    }

    
}
