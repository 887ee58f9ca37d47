/*
 * Carries the JAX-WS client settings (client class, WSDL port, WSDL location and operation)
 * between a property map and the client editor page, each under its own cxf.jaxws.client key.
 * CxfModelGenerator fills the same keys from the attributes of a jaxws-client element.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JaxWsClientProperties {
	
	public static final String PROP_CLIENT_CLASS = "cxf.jaxws.client.class";
	public static final String PROP_WSDL_PORT = "cxf.jaxws.client.wsdlPort";
	public static final String PROP_WSDL_LOCATION = "cxf.jaxws.client.wsdlLocation";
	/**
	 * This is not CxfProperties.PROP_OPERATION: this key holds the operation invoked on the
	 * service, while that one selects service or client mode.
	 */
	public static final String PROP_OPERATION = "cxf.jaxws.client.operation";
	
	private String clientClass;
	private String wsdlPort;
	private String wsdlLocation;
	private String operation;
	
	public void loadFrom(PropertyCollectionMap props) {
		// Missing keys default to empty strings, so the page's text fields get text rather than
		// null.
		this.setClientClass(props.getProperty(PROP_CLIENT_CLASS, ""));
		this.setWsdlPort(props.getProperty(PROP_WSDL_PORT, ""));
		this.setWsdlLocation(props.getProperty(PROP_WSDL_LOCATION, ""));
		this.setOperation(props.getProperty(PROP_OPERATION, ""));
	}
	
	/**
	 * All four keys are written on each save, whatever their values.
	 */
	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(PROP_CLIENT_CLASS, this.getClientClass());
		props.addProperty(PROP_WSDL_PORT, this.getWsdlPort());
		props.addProperty(PROP_WSDL_LOCATION, this.getWsdlLocation());
		props.addProperty(PROP_OPERATION, this.getOperation());
	}

	public String getClientClass() {
		return clientClass;
	}

	public void setClientClass(String clientClass) {
		this.clientClass = clientClass;
	}

	public String getWsdlPort() {
		return wsdlPort;
	}

	public void setWsdlPort(String wsdlPort) {
		this.wsdlPort = wsdlPort;
	}

	public String getWsdlLocation() {
		return wsdlLocation;
	}

	public void setWsdlLocation(String wsdlLocation) {
		this.wsdlLocation = wsdlLocation;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
