/*
 * Wraps a single selected inbound endpoint in a newly created multi-source node, which takes the
 * endpoint's place in its parent container, as an undoable command. canExecute reads the active
 * editor's selection and records the parent container and the entity's index in fields. execute
 * and undo read those fields, so canExecute must have run first. When the parent is a nested
 * container, that container's definition must also accept the multi-source definition.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.ContainerOfMovableEntities;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.MultiSourceDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class WrapEntityInNewMultiSourceNodeCommand extends AbstractWrapEntityInCommand<MultiSourceDefinition> {

    /**
     * Created in execute; undo removes this same instance.
     */
    private MultiSourceNode multiSourceNode;
    private ContainerOfMovableEntities container;
    /**
     * Position of the wrapped entity in container. Both execute and undo insert at it, so an
     * entity at index 2 is replaced by the new node at index 2, and undo puts it back at index 2.
     */
    private int index;
    private MessageFlowEntity entityToWrap;

    public WrapEntityInNewMultiSourceNodeCommand(MultiSourceDefinition multiSourceDefinition) {
        super(multiSourceDefinition);
    }

    @Override
    public boolean canExecute() {
        // The cast below assumes the active editor is a multi-page message flow editor. Owner and
        // selection are stored here as a side effect, and execute relies on them.
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActiveEditor();
        MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
        setOwner(editor.getFlowEditor());
        setEntityEditParts(getOwner().getViewer().getSelectedEditParts());
        // Only one selected part can be wrapped: none or several selected parts disable the
        // command.
        if(getEntityEditParts().size() != 1)
        {
            return false;
        }
        
        EntityEditPart firstEditPart = (EntityEditPart) getEntityEditParts().get(0);
        container = ((ContainerOfMovableEntities) firstEditPart.getParent().getModel());
        index = container.findEntityIndex(firstEditPart.getEntity());
        if (container instanceof NestedContainerDecorator) {
            NestedContainer nestedContainer = (NestedContainer) ((NestedContainerDecorator) container)
                    .getEntity();
            String nestedContainerType = nestedContainer.getType();
            NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(
                    nestedContainerType, false);
            if (definition instanceof NestedContainerDefinition) {
                NestedContainerDefinition nestedContainerDefinition = (NestedContainerDefinition) definition;

                // The accept filter is checked against a freshly created container of the parent's
                // type, not the existing one. If the parent's definition is not a
                // NestedContainerDefinition, no filter check is made.
                NestedContainer createNestedContainer = MessageFlowFactory
                        .createNestedContainer(nestedContainerDefinition);
                boolean accepts = nestedContainerDefinition.getAcceptsFilter().accepts(
                        createNestedContainer, getNodeDefinition(),
                        ModuleManagerNodeDefinitionResolver.get());
                if (!accepts) {
                    return false;
                }
            }
        }
        // Only inbound endpoints qualify. The superclass check runs last, after every local rule
        // has passed.
        if(!this.allEditPartsAreInboundEndpoints(getEntityEditParts()))
        {
            return false;
        }
        return super.canExecute();
    }
    
    @Override
    public void execute() {
        this.entityToWrap = ((EntityEditPart) this.getEntityEditParts().get(0)).getEntity();
        // The entity is removed before the node is inserted at the saved index, so the node lands
        // where the entity was. The entity then becomes the node's only lane entry.
        this.container.removeEntity(this.entityToWrap, true);
        this.multiSourceNode = MessageFlowFactory.createMultiSourceNode(this.getNodeDefinition());
        this.multiSourceNode.getCompartmentLaneEntries().add(this.entityToWrap);
        this.container.addEntity(this.index, this.multiSourceNode);
    }

    @Override
    public void undo() {
        // Reverses execute: the node is removed and the original entity goes back to the same
        // index.
        this.container.removeEntity(this.multiSourceNode, true);
        this.container.addEntity(this.index, this.entityToWrap);
    }
}
