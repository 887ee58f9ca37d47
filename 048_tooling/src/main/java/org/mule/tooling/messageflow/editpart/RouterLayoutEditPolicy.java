/*
 * Builds the command for dropping a new node onto a router. The node goes into an empty route of
 * the splitter's compartment if one exists; otherwise a new route is created from the splitter's
 * route-to-create definition. An AddCreateCommandsVisitor over the dropped node definition fills a
 * compound command, and a lane-adding command is appended only when the route is new. Every case
 * the policy does not handle yields null.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.List;
import java.util.Optional;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.command.AddCompartmentLaneCommand;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;

public class RouterLayoutEditPolicy extends SplitterLayoutEditPolicy {

  /**
   * Returns null when no lane can be reused and no route definition is available, when the dropped
   * object is not a NodeDefinition, when it is in the exception strategy category or fails
   * canGenerateCommand, or when the visitor adds no command.
   */
  protected Command getCreateCommand(CreateRequest request) {

    SplitterNode splitterNode = getSplitterEditPart().getEntity();
    CompartmentDecorator compartment = getSplitterEditPart().getCompartment();
    boolean reusingEmptyLane = true;

    // The context carries the project, the configuration and an entity stack with the splitter on
    // top, and it is passed to createRoute when a new route is needed.
    IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(),
        getSplitterEditPart().getMuleConfiguration());
    context.getEntityStack().push(splitterNode);

    //get an empty route to reuse
    CompartmentLane lane = getEmptyLane(compartment);
    // A null edit part means no reusable empty lane was found, or it has no registered edit part,
    // so a new route is built instead.
    EntityEditPart<?> laneEP = MessageFlowEditor.findEditPartInRegistry(getSplitterEditPart().getViewer(), lane);

    CompartmentLaneDecorator<?> laneDecorator;
    EntityEditPart<?> compEditPart;

    if (laneEP == null) {
      reusingEmptyLane = false;
      context.getEntityStack().push(getSplitterNode());
      Optional<RouteDefinition> defaultRoute = splitterNode.getRouteToCreate();
      if (!defaultRoute.isPresent()) {
        return null;
      } else {
        lane = MessageFlowFactory.createRoute(context, defaultRoute.get());
        // The new route is wrapped in its own decorator so the visitor can target it before the
        // route is part of the compartment.
        laneDecorator = new CompartmentLaneDecorator<>(lane, true);
      }
    } else {
      laneDecorator = (CompartmentLaneDecorator<?>) laneEP.getEntityDecorator();
    }

    // The compartment's edit part is handed to the visitor together with the host.
    compEditPart = MessageFlowEditor.findEditPartInRegistry(getSplitterEditPart().getViewer(), compartment.getEntity());

    AddCompartmentLaneCommand addLane = new AddCompartmentLaneCommand(compartment, lane);

    Object newObject = request.getNewObject();
    if (newObject instanceof NodeDefinition) {
      NodeDefinition nodeDefinition = (NodeDefinition) newObject;
      if (isExceptionStrategyCategory(nodeDefinition)) {
        return null;
      }
      if (!canGenerateCommand(nodeDefinition)) {
        return null;
      }
      // This configuration step runs while the command is being built, before the command executes
      // and whether or not the visitor ends up adding anything.
      MessageFlowFactory.configureNextCompartmentLane((Compartment) compartment.getEntity());
      CompoundCommand command = new CompoundCommand();
      AddCreateCommandsVisitor addCreateCommandsVisitor = new AddCreateCommandsVisitor(command, laneDecorator,
          getHost(), compEditPart);
      nodeDefinition.accept(addCreateCommandsVisitor);
      //when a new route was created, an AddCompartmentLaneCommand is added to the compound command
      if (addCreateCommandsVisitor.didAddCommand()) {
        // A reused lane came from the compartment's own lanes, so only a newly created route needs
        // addLane, appended after the create commands.
        if (!reusingEmptyLane) {
          command.add(addLane);
        }
        return command;
      } else {
        return null;
      }
    }
    return null;
  }

  /**
   * Gets an empty route from the compartment whose definition allows more than one occurrence, or null if there is none
   */
  private CompartmentLane getEmptyLane(CompartmentDecorator compartment) {
    List<CompartmentLane> lanes = compartment.getLanes();
    // Takes the first route, in lane order, that has no entries and a maximum occurrence above 1,
    // skipping lanes that are not routes; for example, lanes [empty route with max 1, empty route
    // with max 3] yield the second one.
    Optional<Route> emptyRouteMaybe = lanes.stream().filter(Route.class::isInstance).map(Route.class::cast)
        .filter(route -> route.getCompartmentLaneEntries().isEmpty() && route.getDefinition().getMaxOccurrence() > 1).findFirst();

    return emptyRouteMaybe.orElse(null);
  }
}
