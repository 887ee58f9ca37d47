/*
 * Offers a direction-change action for a message-flow endpoint, but only when it is the single
 * selected element in the editor, is the very node being asked about, has no entity before it in
 * its lane, and that lane's parent is a flow. createActions reads the editor selection and uses
 * the static helpers: getContainerFrom climbs parents to the enclosing lane, and
 * getPreviousFlowElement asks findPreviousEditPart for the sibling ahead of the part in that lane.
 */
package org.mule.tooling.messageflow.module;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.action.ChangeDirectionEndpointAction;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentLaneEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.FlowEditPart;
import org.mule.tooling.messageflow.editpart.MultiSourceEditPart;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class EndpointActionDelegate implements IMessageFlowActionDelegate {

  public EndpointActionDelegate() {
  }

  @Override
  public List<MessageFlowNodeAction> createActions(IMuleProject muleProject, MessageFlowNode node,
                                                   IWorkbenchPart part) throws CoreException {
    List<MessageFlowNodeAction> results = new ArrayList<MessageFlowNodeAction>();
    // The part must be a MessageFlowEditor; any other workbench part makes these casts throw
    // ClassCastException.
    IEditorPart editor = (IEditorPart) part;
    MessageFlowEditor flowEditor = (MessageFlowEditor) editor;
    IStructuredSelection selection = (IStructuredSelection) flowEditor.getViewer().getSelection();
    if (selection.size() == 1) {
      Object selected = selection.getFirstElement();
      if (selected instanceof EntityEditPart) {
        Object selModel = ( (EntityEditPart) selected ).getEntity();
        if (selModel instanceof MessageFlowNode) {
          MessageFlowNode flowNode = (MessageFlowNode) selModel;
          // This is an identity check, so the action is built only for the exact node instance the
          // caller passed, not for an equal copy.
          if (node == flowNode) {
            @SuppressWarnings( "unchecked" )
            EntityEditPart<?> entity = (EntityEditPart<?>) selected;
            MessageFlowNode supposedFirstNode = getPreviousFlowElement(entity);
            EditPart container = getContainerFrom(entity);
            EditPart parent = null;
            if (container != null) {
              parent = container.getParent();
            }
            // The result stays empty unless no previous node exists and the lane's parent is a
            // FlowEditPart. A part under a multi-source part gets a null container and so gets no
            // action.
            if (supposedFirstNode == null && parent instanceof FlowEditPart) {
              results.add(new ChangeDirectionEndpointAction(muleProject, node, part,
                                                            true,
                                                            entity,
                                                            parent));
            }
          }
        }
      }
    }
    return results;
  }

  /**
   * Returns the entity wrapped by the preceding sibling's decorator model. It returns null when
   * there is no lane, no predecessor, or the predecessor's model is not an EntityDecorator.
   */
  public static MessageFlowNode getPreviousFlowElement(EntityEditPart<? extends MessageFlowEntity> editPart) {
    CompartmentLaneEditPart container = getContainerFrom(editPart);
    if (container != null) {
      @SuppressWarnings( "unchecked" )
      EntityEditPart<? extends MessageFlowEntity> previousEditPart = findPreviousEditPart(container, editPart);

      if (previousEditPart != null) {
        Object model = previousEditPart.getModel();
        if (model instanceof EntityDecorator<?>) {
          return (MessageFlowNode) ( (EntityDecorator<?>) model ).getEntity();
        }
      }

    }
    return null;
  }

  public static CompartmentLaneEditPart getContainerFrom(EntityEditPart<? extends MessageFlowEntity> editPart) {
    EditPart parent = null;
    EditPart currentEditPart = editPart;
    // Climbs until the parent is a lane or a multi-source part, or the top is passed. Stopping at
    // a multi-source part makes the method return null, so parts inside one are not treated as
    // lane members.
    if (currentEditPart != null)
      do {
        parent = currentEditPart.getParent();
        currentEditPart = parent;
      } while (currentEditPart != null && !(parent instanceof CompartmentLaneEditPart) && !(parent instanceof MultiSourceEditPart));

    return parent instanceof CompartmentLaneEditPart ? (CompartmentLaneEditPart) parent : null;
  }

  private static EntityEditPart<? extends MessageFlowEntity> findPreviousEditPart(CompartmentLaneEditPart container,
                                                                                 EntityEditPart<? extends MessageFlowEntity> editPart) {
    EntityEditPart<? extends MessageFlowEntity> entityEditPart = null;
    EntityEditPart<? extends MessageFlowEntity> previousEntityEditPart = null;

    @SuppressWarnings( "unchecked" )
    List<EntityEditPart<?>> children = container.getChildren();
    // A lane with fewer than two children cannot hold a predecessor, so null comes back.
    if (children != null && children.size() > 1) {

      for (EntityEditPart<?> childObject : children) {
        if (childObject instanceof EntityEditPart) {
          previousEntityEditPart = entityEditPart;
          entityEditPart = childObject;
          // For example, with children A, B and C and editPart B: at A the previous part is null,
          // and at B it is A, so A is returned. The first child always yields null.
          if (entityEditPart == editPart) {
            return previousEntityEditPart;
          }
        }
      }
    }
    // Reached only when editPart was not found among the container's children.
    return previousEntityEditPart;
  }

}
