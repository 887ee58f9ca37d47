/*
 * Holds the chosen CXF operation and moves it to and from a property map under the cxf.operation
 * key. When loading, it falls back to the JAX-WS service operation, so a node with no stored
 * operation opens on the service panel.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CxfProperties {
	
	public static final String PROP_OPERATION = "cxf.operation";
	public static final String OPERATION_JAXWS_SERVICE = "jaxws.service";
	public static final String OPERATION_JAXWS_CLIENT = "jaxws.client";
	
	private String operation;
	
	public void loadFrom(PropertyCollectionMap props) {
		this.setOperation(props.getProperty(PROP_OPERATION, OPERATION_JAXWS_SERVICE));
	}
	
	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(PROP_OPERATION, this.getOperation());
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
