/*
 * Clones an entity into a flow-control compartment, reusing an empty lane if there is one and
 * otherwise adding a new lane. execute clones message flow nodes through the visitor, picks the
 * target lane, inserts the entity at the inherited index and announces it as created. Lane and
 * compartment decorators come from the edit parts registered in the viewer of the given edit part,
 * so those edit parts must exist there. The splitter edit part supplies the configuration used
 * when a new lane is created.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.EditPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.SplitterEditPart;
import org.mule.tooling.messageflow.util.CloneEntityVisitor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

/**
 * 
 * Clones an entity into a compartment.
 * If the compartment has an empty lane then the entity is added to that lane, otherwise a new
 * lane is added to the compartment and the entity is added to it.
 */
public class CloneEntityToFlowControlCommand extends CloneEntityCommand {

    private CompartmentDecorator compartment;
    private EditPart rootEditPart;
    /**
     * The visitor this class's execute uses; the parent's private visitor stays null, since the
     * no-argument parent constructor is called here.
     */
    private CloneEntityVisitor cloneEntityVisitor;
    private SplitterEditPart splitterEditPart;
    

    public CloneEntityToFlowControlCommand(SplitterEditPart splitterEditPart, CompartmentDecorator compartment, EditPart editPart, IMessageFlowEntity messageFlowEntity, CloneEntityVisitor cloneEntityVisitor) {
        super();
        this.splitterEditPart = splitterEditPart;
        this.compartment = compartment;
        this.rootEditPart = editPart;
        setMessageFlowEntity(messageFlowEntity);
        this.cloneEntityVisitor = cloneEntityVisitor;
    }

    @Override
    public void execute() {
        if(isInterruptedExecution()){
            return;
        }
        // Entities that are not message flow nodes are inserted as they are, without cloning.
        if (getMessageFlowEntity() instanceof MessageFlowNode) {
            ((MessageFlowNode) getMessageFlowEntity()).accept(cloneEntityVisitor);
            setMessageFlowEntity(cloneEntityVisitor.retrieveClonedEntity());
        }
        CompartmentLane emptyLane = this.compartment.getEmptyLane();
        
        
        if(emptyLane!=null){        
            // The registered edit part of the empty lane supplies the decorator the viewer shows,
            // which then becomes the target container.
            EntityEditPart<?> emptyLanePart = MessageFlowEditor.findEditPartInRegistry(rootEditPart.getViewer(), emptyLane);
            setContainer((CompartmentLaneDecorator<?>)emptyLanePart.getEntityDecorator());
        } else {
            addLaneToCompartment();
        }   
        // The inherited index is used as is, without the one-slot shift the parent class applies.
        int targetIndex = getIndex();
        getContainer().addEntity(targetIndex, getMessageFlowEntity());
        MessageFlowUtils.fireCreatedEvent(getMessageFlowEntity());
    }

    protected void addLaneToCompartment() {
        
        // The compartment decorator is replaced with the one registered in the viewer before the
        // new lane is added to it.
        resetCompartment();
        CompartmentLane lane = addNewLane(compartment);
        EntityEditPart<?> lanePart = MessageFlowEditor.findEditPartInRegistry(rootEditPart.getViewer(), lane);
        EntityDecorator<?> entityDecorator = lanePart.getEntityDecorator();
        CompartmentLaneDecorator<?> laneDecorator = (CompartmentLaneDecorator<?>) entityDecorator;
        setContainer(laneDecorator);
    }

    public void resetCompartment() {
        // look up the compartment decorator currently registered in the viewer
        EntityEditPart<?> compartmentPart = MessageFlowEditor.findEditPartInRegistry(rootEditPart.getViewer(), compartment.getEntity());
        EntityDecorator<?> compartmentDecorator = compartmentPart.getEntityDecorator();
        this.compartment = (CompartmentDecorator) compartmentDecorator;
    }
    
    public CompartmentLane addNewLane(Object compartment) {
        // The lane gets a transformer context for the current project and the splitter's
        // configuration; the argument must be a CompartmentDecorator, since it is cast before use.
        IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), this.splitterEditPart.getMuleConfiguration());
        CompartmentLane lane = MessageFlowFactory.createCompartmentLane(context);
        final AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand((CompartmentDecorator) compartment, lane);
        // The lane command runs directly here rather than through a command stack.
        addLane.execute();
        return lane;
    }

}
