/*
 * Builds the children shown inside a splitter's compartment, which are its lanes. Before listing
 * them it adds any route lanes the splitter definition still needs, sorts them and links their
 * elements as siblings. On each rebuild it clears the outbound connectors of the sibling pattern
 * decorator. It then makes one request-flow connector from the pattern to every lane that is a
 * route or has entries, and finally has the pattern edit part update its outbound list. The parent
 * edit part must be a SplitterEditPart. The static canDelete check decides whether one more route
 * of a given definition may be removed.
 */
package org.mule.tooling.messageflow.editpart;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPart;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;

public class SplitterCompartmentEditPart extends CompartmentEditPart {
	
	

	public SplitterCompartmentEditPart(EntityDecorator<Compartment> decorator) {
		super(decorator);
	}
	
	@Override
	protected List<EntityDecorator<?>> buildDisplayModel() {
		// The cast fails unless this compartment is a child of a SplitterEditPart.
		SplitterEditPart splitter = (SplitterEditPart) getParent();
		Optional<PatternEditPart> patternMaybe = getPatternEditPart(splitter);
		
		// Empty when the splitter has no PatternEditPart child yet, for example before its first
		// refresh; then no connectors are made below.
		Optional<EntityDecorator<PatternNode>> splitterPatternMaybe = patternMaybe.map(pattern-> pattern.getEntityDecorator());
		
		// Outbound connectors are cleared first because the loop recreates them all; without this
		// each rebuild would add duplicates.
		splitterPatternMaybe.ifPresent(pattern-> pattern.getOutbound().clear());
		
		List<EntityDecorator<?>> model = new ArrayList<>();
		List<CompartmentLane> lanes = getEntity().getLanes();
		// Missing routes are added before sorting, and sorting happens before sibling linking, so
		// next/previous links follow the final order.
		addMissingRoutes(splitter,lanes);
		sortRoutes(lanes);
		configureNextRoute(lanes);
		for (CompartmentLane lane : lanes) {
			CompartmentLaneEditPart laneEditPart = getLaneEditPart(lane);
			CompartmentLaneDecorator<?> laneDecorator = getLaneDecorator(laneEditPart, lane);
			model.add(laneDecorator);	
			// An empty lane that is not a Route gets no connector; routes are connected even when
			// empty.
			if(splitterPatternMaybe.isPresent() && (lane instanceof Route || !lane.getCompartmentLaneEntries().isEmpty())){
				MessageFlowFactory.createConnector(splitterPatternMaybe.get(), laneDecorator,ConnectorType.REQUEST_FLOW);
				// Lanes fed from the pattern hide their response path.
				laneDecorator.setShowResponse(false);
			}
			// A lane has no edit part until GEF creates one from this model, so on the first build
			// there is nothing to update.
			if (laneEditPart != null) {
				laneEditPart.updateConnections();
			}
		}
		
		// Runs after every connector exists so the pattern sees the full outbound set.
		patternMaybe.ifPresent(pattern->pattern.updateOutbound());
		
		return model;
	}

	/**
	 * Only nodes whose definition is a SplitterDefinition get routes added. When any required
	 * route id has no lane, a route lane is created through a flow transformer context for each
	 * definition not yet used. That context has the splitter node on its entity stack.
	 */
	private void addMissingRoutes(SplitterEditPart splitter,List<CompartmentLane> lanes) {
		SplitterNode splitterNode = (SplitterNode) splitter.getEntity();
		NodeDefinition def = splitterNode.getDefinition();
		if(def instanceof SplitterDefinition){
			SplitterDefinition splitterDef = (SplitterDefinition) splitterNode.getDefinition();
			if(!hasAllNeddedRoutes(lanes,splitterDef)){
				
				IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), getMuleConfiguration());
				context.getEntityStack().push(splitterNode);
				
				getRemainingRoutes(lanes,splitterDef)
					.forEach(routeDef-> this.getEntityDecorator().addLane(MessageFlowFactory.createRoute(context,routeDef)));
			}
		}
	}

	@Override
	public CompartmentDecorator getEntityDecorator() {
		return (CompartmentDecorator) super.getEntityDecorator();
	}

	/**
	 * Works on a copy, so the definition's own list is left unchanged. removeAll drops every
	 * definition that is equal to one used by a route lane. Example: definitions A, B, C with
	 * lanes for A and C leaves [B].
	 */
	private List<RouteDefinition> getRemainingRoutes(List<CompartmentLane> lanes, SplitterDefinition splitterDef) {
		List<RouteDefinition> routeDefinitions = Lists.newArrayList(splitterDef.getRouteDefinitions());
		List<RouteDefinition> existingDefinitions = getDefinitions(lanes).collect(Collectors.toList());
		routeDefinitions.removeAll(existingDefinitions);
		return routeDefinitions;
	}

	/**
	 * Matches by definition id. Lanes that are not routes are ignored.
	 */
	private boolean hasAllNeddedRoutes(List<CompartmentLane> lanes, SplitterDefinition splitterDef) {
		return splitterDef.getRouteDefinitions().stream().allMatch(routeDef-> routeIsPresent(lanes,routeDef));
	}

	private boolean routeIsPresent(List<CompartmentLane> lanes, RouteDefinition routeDef) {
		return getDefinitions(lanes).anyMatch(def-> (def.getId().equals(routeDef.getId())));
	}

	private Stream<RouteDefinition> getDefinitions(List<CompartmentLane> lanes) {
		// Non-route lanes are filtered out before casting, so getDefinition only sees Route
		// instances.
		return lanes.stream().filter(Route.class::isInstance).map(lane ->  getDefinition(lane));
	}

	private RouteDefinition getDefinition(CompartmentLane lane) {
		Route route = (Route) lane;
		return (RouteDefinition) route.getDefinition();
	}

	/**
	 * Sorting happens only when every lane is a Route; a mixed list keeps its current order.
	 * Routes go in ascending xml order, so orders 3, 1, 2 become 1, 2, 3.
	 */
	private void sortRoutes(List<CompartmentLane> lanes) {
		boolean allAreRoutes = lanes.stream().allMatch(x -> x instanceof Route);
		if(allAreRoutes){
			lanes.sort((route1,route2)->{
				RouteDefinition definitionRoute1 = (RouteDefinition) ((Route)route1).getDefinition();
				RouteDefinition definitionRoute2 = (RouteDefinition) ((Route)route2).getDefinition();
				return (int) ( definitionRoute1.getXmlOrder() - definitionRoute2.getXmlOrder());
			});
		}
	}

	/**
	 * Links each consecutive pair. For lanes L1, L2, L3: L1.next = L2, L2.prev = L1, L2.next = L3,
	 * L3.prev = L2. The first lane's previous and the last lane's next are not touched. A single
	 * lane has no pairs, so nothing changes.
	 */
	private void configureNextRoute(List<CompartmentLane> lanes) {
		if(lanes.isEmpty()){
			return;
		}
		Iterator<CompartmentLane> iterator = lanes.iterator();
		CompartmentLane route = iterator.next();
		while(iterator.hasNext()){
			IElementWrapper routeElement = route.getElement();
			CompartmentLane next = iterator.next();
			IElementWrapper nextElement = next.getElement();
			// Only configurable elements can hold sibling links; others are skipped, but the walk
			// still advances.
			if(routeElement instanceof IConfigurableElement){
				((IConfigurableElement)routeElement).setNextSibling(nextElement);
			}
			if(nextElement instanceof IConfigurableElement){
				((IConfigurableElement)nextElement).setPreviousSibling(routeElement);
			}
			route = next;
		}
		
	}
	

	/**
	 * Counts route lanes whose definition id matches. A route may go only while that count exceeds
	 * the minimum: with a minimum of 1, two routes gives true and one gives false.
	 */
	public static boolean canDelete(RouteDefinition routeDefinition, List<CompartmentLane> lanes) {
		long routeCount = lanes.stream()
				.filter(Route.class::isInstance)
				.map(Route.class::cast)
				.filter(route-> (route.getDefinition().getId().equals(routeDefinition.getId())))
				.count();
		
		if(routeCount > routeDefinition.getMinOccurrence()){
			return true;
		}
		return false;
	}

	/**
	 * Returns the first PatternEditPart among the splitter's children.
	 */
	private Optional<PatternEditPart> getPatternEditPart(SplitterEditPart splitter) {
		List<EditPart> children = splitter.getChildren();
		for (EditPart child : children) {
			if(child instanceof PatternEditPart){
				return Optional.of((PatternEditPart)child);
			}
		}
		return Optional.empty();
	}

	@Override
	protected IFigure createFigure() {
		IFigure figure = super.createFigure();
		// Adds a 7-pixel margin on every side of the compartment figure.
		figure.setBorder(new MarginBorder(7));
		return figure;
	}

}
