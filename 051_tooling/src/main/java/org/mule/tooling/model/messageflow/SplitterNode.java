/*
 * Models a splitter node in a message flow. It mirrors its own name and description onto a paired
 * pattern node, observes its compartment, and tracks routes by route definition. getRoute returns
 * a cached Route for a definition, creating and caching one on first lookup without adding it to
 * the compartment. addRoute records a route and also appends it as a compartment lane.
 * getRouteToCreate picks the first route definition whose count of lanes is still below its
 * maximum. The compartment must be set before addRoute, or before getRouteToCreate when the
 * splitter definition lists any route.
 */
package org.mule.tooling.model.messageflow;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;

public class SplitterNode extends MessageFlowNode {
  protected PatternNode pattern;
  protected Compartment compartment;
  protected int index;

  private Map<RouteDefinition, Route> routes = new HashMap<RouteDefinition, Route>();

  protected SplitterNode(INodeNameProvider createNameProvider, IElementWrapper element) {
    super(createNameProvider, element);
  }

  @Override
  public void setDescription(String value) {
    super.setDescription(value);
    // The pattern may not be attached yet, so it is synced only when present.
    if (pattern != null) {
      pattern.setDescription(value);
    }
  }

  @Override
  public void setName(String value) {
    super.setName(value);
    if (pattern != null) {
      pattern.setName(value);
    }
  }

  public PatternNode getPattern() {
    return pattern;
  }

  public void setPattern(PatternNode value) {
    if (different(pattern, value)) {
      // The incoming pattern takes this node's current description and name before it is stored,
      // so both nodes agree from the start.
      value.setDescription(getDescription());
      value.setName(getName());
      pattern = value;
      notifyChanged("pattern");
    }
  }

  public Compartment getCompartment() {
    return compartment;
  }

  public void setCompartment(Compartment value) {
    if (different(compartment, value)) {
      compartment = value;
      // This node observes the compartment, so compartment changes arrive in update below.
      compartment.addObserver(this);
      notifyChanged("compartment");
    }
  }

  public Route getRoute(RouteDefinition routeDefinition) {
    // Each definition maps to at most one Route, and repeated lookups return the same instance.
    if (routes.containsKey(routeDefinition)) {
      return routes.get(routeDefinition);
    }
    Route route = Route.create(routeDefinition);
    routes.put(routeDefinition, route);
    return route;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    if (different(this.index, index)) {
      this.index = index;
      notifyChanged("index");
    }
  }

  @Override
  public void accept(MessageFlowEntityVisitor visitor) {
    visitor.visitSplitterNode(this);
  }

  @Override
  public void update(Observable o, Object arg) {
    this.doUpdateWithProperties(o, compartment, arg, properties);
  }

  public void addRoute(RouteDefinition routeDef, Route route) {
    this.routes.put(routeDef, route);
    // This also grows the compartment's lane list, which is what getRouteCountForType counts.
    this.compartment.getLanes().add(route);
  }

  public SplitterDefinition getSplitterDefinition() {
    return (SplitterDefinition) getDefinition();
  }

  public Optional<RouteDefinition> getRouteToCreate() {
    if (!hasSplitterDefinition()) {
      return Optional.empty();
    }
    Stream<RouteDefinition> routeDefinitions = getSplitterDefinition().getRouteDefinitions().stream();
    // Definitions are tried in the order the splitter definition lists them. Example: A has max 1
    // and one lane, B has max 2 and no lanes, so B is returned. An empty Optional means every
    // definition is at its maximum.
    Optional<RouteDefinition> routeToCreate = routeDefinitions.filter(this::canCreateMore).findFirst();
    return routeToCreate;
  }

  private boolean canCreateMore(RouteDefinition definition) {
    if (getRouteCountForType(definition) < definition.getMaxOccurrence()) {
      return true;
    }
    return false;
  }

  private long getRouteCountForType(RouteDefinition definition) {
    // Only lanes that are Routes count, and only those whose definition equals the one asked
    // about.
    return this.compartment.getLanes().stream().filter(Route.class::isInstance).map(Route.class::cast)
        .filter(route -> route.getDefinition().equals(definition)).count();
  }

  public boolean hasSplitterDefinition() {
    // False when no definition is set, since instanceof rejects null.
    return getDefinition() instanceof SplitterDefinition;
  }
}
