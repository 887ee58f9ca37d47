/*
 * Moves the selection in the active message flow editor one step "down" from the first selected
 * entity edit part. A visitor on the entity's type picks the target: the next top-level flow, the
 * first child, or the next lane of a compartment, wrapping around at the end. selectFirstChild
 * recurses through selectDownElement, so for some types the selection descends several levels
 * until a branch actually selects a part. Each move sets the editor selection and then reveals
 * that part.
 */
package org.mule.tooling.messageflow.handler;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentLaneEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

/**
 * MoveDown element selection. 
 *
 */
public class MoveDownHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            // Selections that are not entity edit parts are ignored.
            if (firstElement instanceof EntityEditPart) {
                @SuppressWarnings("rawtypes")
                EntityEditPart editPart = (EntityEditPart<? extends MessageFlowEntity>) firstElement;
                selectDownElement(messageFlowEditor, editPart);
            }
        }
        return null;
    }

    /**
     * Does the select based on current selection
     * @param messageFlowEditor
     * @param editPart
     */
    protected void selectDownElement(final MessageFlowEditor messageFlowEditor, final EntityEditPart<? extends MessageFlowEntity> editPart) {
        // Entity types with no override here fall to MessageFlowEntityVisitorAdapter and get no
        // handling from this class.
        editPart.getEntity().accept(new MessageFlowEntityVisitorAdapter(){
            public void visitContainer(Container container){
                selectDownContainer(messageFlowEditor, editPart);   
            }
            public void visitCompartment(Compartment container){
                selectFirstChild(messageFlowEditor, editPart);
            }
            
            public void visitCompartmentLane(CompartmentLane compartmentLane){
                // A CompartmentLane entity is expected to have a CompartmentLaneEditPart. Its
                // first child is selected directly without descending further, and an empty lane
                // leaves the selection unchanged.
                CompartmentLaneEditPart laneEditPart = (CompartmentLaneEditPart) editPart;
                List<?> children = laneEditPart.getChildren();
                if(!children.isEmpty()){
                    select(messageFlowEditor, (EditPart) children.get(0));
                }
            }
            
            public void visitNestedContainer(NestedContainer container){
                List<?> children = editPart.getChildren();
                if(!children.isEmpty()){
                    select(messageFlowEditor, (EditPart) children.get(0));
                }
            }
            
            // When the node sits inside a lane, the selection moves to the next lane of the same
            // compartment, wrapping from the last lane to the first. With three lanes, lane 1 goes
            // to lane 2 and lane 2 goes to lane 0. A pattern node that is not in a lane stays
            // selected.
            public void visitPatternNode(PatternNode patternNode){
                EditPart parent = editPart.getParent();
                if(parent instanceof CompartmentLaneEditPart){
                   EditPart compartmentEditPart = parent.getParent();
                   List<?> compartmentLanes = compartmentEditPart.getChildren();
                    int indexOf = compartmentLanes.indexOf(parent);
                    if(indexOf < compartmentLanes.size()-1){
                        select(messageFlowEditor, (EditPart) compartmentLanes.get(indexOf +1));
                    }else{
                        select(messageFlowEditor, (EditPart) compartmentLanes.get(0));
                    }
                }
            }
            
            public void visitSplitterNode(SplitterNode entity){
                selectFirstChild(messageFlowEditor, editPart);
            }
            
        });
    }

    /**
     * Selects the down Container
     */
    protected void selectDownContainer(final MessageFlowEditor messageFlowEditor, EntityEditPart<? extends MessageFlowEntity> editPart) {
        // Top-level flows cycle through the configuration's children. With 3 flows, index 0 goes
        // to 1 and index 2 wraps to 0. Nested containers instead descend into their first child.
        EditPart parent = editPart.getParent();
        boolean isTopLevelContainer = parent instanceof MuleConfigurationEditPart;
        if (isTopLevelContainer) {
            List<?> children = parent.getChildren();
            int flowIndex = children.indexOf(editPart);
            int botoomFlowIndex;
            if(flowIndex == children.size() - 1){
                botoomFlowIndex = 0;
            }else{
                botoomFlowIndex = flowIndex + 1 ;
            }
            
            EditPart element = (EditPart) children.get(botoomFlowIndex);
            select(messageFlowEditor, element);
        }else{
            selectFirstChild(messageFlowEditor, editPart);
        }
    }

    /**
     * The selection is set before revealing, so the newly selected part is scrolled into view.
     */
    protected void select(final MessageFlowEditor messageFlowEditor, EditPart element) {
        messageFlowEditor.setSelection(new StructuredSelection(element));
        messageFlowEditor.getViewer().reveal(element);
    }

    /**
     * Select First Child
     */
    protected void selectFirstChild(final MessageFlowEditor messageFlowEditor, EntityEditPart<? extends MessageFlowEntity> editPart) {
        // The first child is not selected directly. Instead the down rules are applied to it, so
        // its own type decides what happens next; for example, a nested container child then
        // selects its own first child. An empty part leaves the selection as it was. The first
        // child is expected to be an EntityEditPart.
        List<?> children = editPart.getChildren();
        if(!children.isEmpty()){
            @SuppressWarnings("rawtypes")
            EntityEditPart<? extends MessageFlowEntity> firstChild = (EntityEditPart) children.get(0);
            selectDownElement(messageFlowEditor, firstChild);
        }
    }

}
