/*
 * Nested container whose identity comes from a RouteDefinition: its name is the definition's
 * caption, renaming is ignored, and the definition also chooses the name provider. The create
 * factories set the definition right after construction. A route built through a constructor alone
 * has no definition until setDefinition is called, so getName cannot work before then.
 */
package org.mule.tooling.model.messageflow;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.RouteDefinition;

public class Route extends NestedContainer {

	private RouteDefinition routeDefinition;

	public Route(INodeNameProvider nameProtider, IElementWrapper element) {
		super(nameProtider, element);
	}
	
	public Route(INodeNameProvider nameProtider) {
		super(nameProtider);
	}

	/** A route's name is the caption of its definition and can't be set. */
	@Override
	public void setName(String name) {
	}

	/**
	 * Shortens the provider's name to at most 25 characters with commons-lang abbreviate; for
	 * example, a 30-character name becomes its first 22 characters plus "...".
	 */
	@Override
	public String getDisplayName() {
		return StringUtils.abbreviate(nameProvider.getDisplayName(this), 25);
	}

	/**
	 * Throws NullPointerException when no definition has been set.
	 */
	@Override
	public String getName() {
		return routeDefinition.getCaption();
	}
	
	public RouteDefinition getDefinition() {
		return routeDefinition;
	}
	
	/**
	 * Setting a definition also replaces the name provider, discarding the one given to the
	 * constructor.
	 */
	public void setDefinition(RouteDefinition routeDefinition) {
		this.routeDefinition = routeDefinition;
		this.nameProvider = createNameProvider(routeDefinition);
	}
	
	/**
	 * When the definition uses the doc name as display name, a fixed provider built from the
	 * caption is returned; otherwise a property-backed provider reads the definition's
	 * display-name attribute.
	 */
	public static INodeNameProvider createNameProvider(RouteDefinition routeDefinition) {
		return 
				routeDefinition.isUseDocNameAsDisplayName() ? 
							new DefaultNodeNameProvider(routeDefinition.getCaption()) :
							new PropertyNodeNameProvider(routeDefinition);
	}

	
	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitRoute(this);
	}
	
	/**
	 * Gives, for example, "Route(" followed by the type and ")".
	 */
	public String toString() {
		return getClass().getSimpleName() + '(' + getType() + ')';
	}

    public boolean supportsMetadata() {
    	return false;
    }
    
	public static Route create(RouteDefinition definition, IElementWrapper element) {
		INodeNameProvider provider = createNameProvider(definition);
		Route route = new Route(provider, element);
		route.setDefinition(definition);
		return route;
	}
	
	public static Route create(RouteDefinition definition) {
		INodeNameProvider provider = createNameProvider(definition);
		Route route = new Route(provider);
		route.setDefinition(definition);
		return route;
	}
}
