/*
 * Holds a property page's name, description, endpoint direction and configuration provider, plus
 * the class that builds the page; create turns that class into an SWT Composite by reflection.
 */
package org.mule.tooling.model.module;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

public class PropertyPageDefinition {

	private String name;
	private String description;
	/**
	 * Must be set before create, and should name a Composite subclass whose first public
	 * constructor accepts a project and a parent Composite.
	 */
	private Class<?> pageClass;
	private EndpointDirection direction;
	private IMuleConfigurationProvider muleConfigurationProvider;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPageClass(Class<?> pageClass) {
		this.pageClass = pageClass;
	}

	public EndpointDirection getDirection() {
		return this.direction;
	}

	public void setDirection(EndpointDirection direction) {
		this.direction = direction;
	}

	public Composite create(EndpointDirection direction, Object project, Composite scrolledComposite) throws Exception {
		// A null pageClass, a constructor with other parameters, or a failing constructor raises
		// an exception that reaches the caller through the throws clause.
		return ((Composite) pageClass.getConstructors()[0].newInstance(project, scrolledComposite));
	}

	public void setMuleConfigurationProvider(IMuleConfigurationProvider muleConfigurationProvider) {
		this.muleConfigurationProvider = muleConfigurationProvider;
	}

	public IMuleConfigurationProvider getMuleConfigurationProvider() {
		return muleConfigurationProvider;
	}
}
