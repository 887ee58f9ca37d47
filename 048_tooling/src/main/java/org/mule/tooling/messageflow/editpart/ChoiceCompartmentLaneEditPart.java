/*
 * Edit part for a choice lane. Its figure shows the titled border only while the lane is the
 * otherwise lane, and entity changes are pushed up to the containing compartment and splitter.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;

public class ChoiceCompartmentLaneEditPart extends CompartmentLaneEditPart {

  public ChoiceCompartmentLaneEditPart(CompartmentLaneDecorator<CompartmentLane> entityDecorator, boolean vertical, boolean toolbar) {
    super(entityDecorator, vertical, toolbar);
  }
  
  protected IFigure createFigure() {
    ChoiceLaneFigure figure = new ChoiceLaneFigure(getEntity(), isVertical(), isToolbar());
    if (getEntity().isChoiceOtherwiseLane()) {
    figure.showBorder();
    }
    return figure;
  }
  
  /**
   * On "entities" the lane rebuilds its children, refreshes the splitter, reloads the compartment
   * and updates the splitter's connections. On "inbound" or "isChoiceOtherwiseLane" it only
   * toggles the border. The parent must be a CompartmentEditPart and the grandparent an
   * EntityEditPart, or the casts fail.
   */
  public void update(Observable o, Object arg) {
    super.update(o, arg);
    if ("entities".equals(arg)) {
      flushModel();
      refreshChildren();
      EditPart parent = getParent();
      if (parent != null) {
        parent.getParent().refresh(); // The actual Splitter containing the lane(s)
        CompartmentEditPart compEditPart = (CompartmentEditPart) parent;
        compEditPart.reload();
        ((EntityEditPart) parent.getParent()).updateConnections();
      }
    } else if ("inbound".equals(arg) || "isChoiceOtherwiseLane".equals(arg)) {
      IFigure _figure = getFigure();
      if (_figure instanceof ChoiceLaneFigure) {
        updateChoiceFigure((ChoiceLaneFigure) _figure);
      }
    }
  }

  private void updateChoiceFigure(ChoiceLaneFigure choiceLaneFigure) {
    if (getEntity().isChoiceOtherwiseLane()) {
      choiceLaneFigure.showBorder();
    } else {
      choiceLaneFigure.hideBorder();
    }
  }

}
