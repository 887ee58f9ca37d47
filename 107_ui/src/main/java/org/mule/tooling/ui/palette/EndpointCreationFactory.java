/*
 * GEF creation factory that returns its stored EndpointDefinition on every request and reports
 * EndpointDefinition.class as the object type.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.gef.requests.CreationFactory;
import org.mule.tooling.model.module.EndpointDefinition;

public class EndpointCreationFactory implements CreationFactory {

	private EndpointDefinition endpoint;
	
	public EndpointCreationFactory(EndpointDefinition endpoint) {
		this.endpoint = endpoint;
	}

	@Override
	public Object getNewObject() {
		// Goes through the getter, so both calls return the same stored object.
		return getEndpointDefinition();
	}

	@Override
	public Object getObjectType() {
		return EndpointDefinition.class;
	}

	public EndpointDefinition getEndpointDefinition() {
		return endpoint;
	}

}
