/*
 * Edit part for a route lane, drawn as a RouteFigure with its border shown. A single test decides
 * selection and dragging: a route whose definition has attributes gets a primary drag policy on
 * top of the lane policies and reports itself selectable. Other routes get neither.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.module.RouteDefinition;

public class RouteEditPart extends CompartmentLaneEditPart {

  public RouteEditPart(CompartmentLaneDecorator<CompartmentLane> decorator) {
    super(decorator,false,false);
  }

  @Override
  protected IFigure createFigure() {

    final RouteFigure figure = new RouteFigure(getEntity());
    // showBorder is what adds the title label, the themed title colours and the route border;
    // without this call the figure shows no title.
    figure.showBorder();
    return figure;
  }

  protected void installLaneEditPolicy() {  
    super.installLaneEditPolicy();
    Route route = getRoute();
    RouteDefinition routeDefinition = route.getDefinition();
    if(routeDefinition.hasAttributes()) {
      installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new MuleSelectionEditPolicy());
    }
  }

  public Route getRoute() {
    return (Route) getEntity();
  }

  public boolean isSelectable() {
    Route route = (Route) getEntity();
    RouteDefinition routeDefinition = route.getDefinition();
    return routeDefinition.hasAttributes();
  }
}
