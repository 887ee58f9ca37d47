/*
 * Handles direct-edit requests on entity edit parts. It opens an EntityDirectEditManager over the
 * figure's label when the request is a direct edit, the figure allows editing, and the request
 * point falls inside the label. Write requests are never handled here.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.DirectEditRequest;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.IEntityEditPartRequestHandler;
import org.mule.tooling.messageflow.figure.ContainerFigure;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.figure.ScopeFigure;
import org.mule.tooling.model.messageflow.MessageFlowNode;

/**
 * Request handler for direct editing.
 */
public class DirectEditRequestHandler implements IEntityEditPartRequestHandler {

  public boolean handlesRequestFor(EntityEditPart<?> editPart) {
    if (editPart.getFigure() instanceof EntityFigure) {
      EntityFigure<?> figure = (EntityFigure<?>) editPart.getFigure();
      // Only entity figures that have a label take part.
      return figure.hasLabel();
    }
    return false;
  }

  public boolean handleReadAccessRequest(EntityEditPart<?> editPart, Request request) {
    // The cast relies on handlesRequestFor having accepted this edit part.
    EntityFigure<?> figure = (EntityFigure<?>) editPart.getFigure();
    Object requestType = request.getType();

    // Because && short-circuits, allowsDirectEditing and its scope-figure side effect run only for
    // direct-edit requests. Its flag is still flipped when the point then falls outside the label.
    if (requestType.equals(RequestConstants.REQ_DIRECT_EDIT) && allowsDirectEditing(figure)
        && isRequestInsideLabelBounds(figure.getLabel(), request)) {

      String labelText = figure.getLabelText();

      Figure label = figure.getLabel();
      EntityDirectEditManager manager =
          new EntityDirectEditManager(editPart, EntityTextCellEditor.class, new EntityCellEditorLocator(label),
              labelText);

      manager.show();
      return true;
    }
    return false;
  }

  private boolean isRequestInsideLabelBounds(Figure label, Request request) {
    // SINGLETON is a shared static Rectangle. The label bounds are copied into it and then
    // converted to absolute coordinates, so the label's own bounds are not changed.
    Rectangle r = Rectangle.SINGLETON;
    r.setBounds(label.getBounds());
    label.translateToAbsolute(r);
    if (request instanceof DirectEditRequest) {
      Point requestLocation = ((DirectEditRequest) request).getLocation();
      // The comparisons are strict, so edge points count as outside. For a label at x 10 with
      // width 50, only x 11 to 59 passes. Requests of other types always fail.
      if (requestLocation.y > r.y && requestLocation.y < r.y + r.height && requestLocation.x > r.x
          && requestLocation.x < r.x + r.width) {
        return true;
      }
    }
    return false;
  }

  public boolean allowsDirectEditing(EntityFigure<?> figure) {
    // A scope figure refuses direct editing once and allows it from then on.
    if (figure instanceof ScopeFigure) {
      ScopeFigure scopeFigure = (ScopeFigure) figure;
      if (!scopeFigure.allowsDirectEditing()) {
        scopeFigure.setAllowsDirectEditing(true);
        return false;
      }
    }

    // Container figures decide for themselves. Any other figure is editable only when its entity
    // is a MessageFlowNode.
    if (figure instanceof ContainerFigure)
      return ((ContainerFigure) figure).allowsDirectEditing();

    return figure.getEntity() instanceof MessageFlowNode;
  }

  public boolean handleWriteAccessRequest(EntityEditPart<?> editPart, Request request, CompoundCommand comand) {
    // Do nothing, editing is done through the direct edit manager.
    return false;
  }

}
