/*
 * Moves the JAX-WS service class between a property map and the service editor page under the
 * service.class key, defaulting to an empty string when it is absent. CxfModelGenerator fills the
 * same key from the serviceClass attribute.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class JaxWsServiceProperties {
	
	public static final String PROP_SERVICE_CLASS = "service.class";
	
	private String serviceClass;
	
	public void loadFrom(PropertyCollectionMap props) {
		this.setServiceClass(props.getProperty(PROP_SERVICE_CLASS, ""));
	}
	
	public void saveTo(PropertyCollectionMap props) {
		props.addProperty(PROP_SERVICE_CLASS, this.getServiceClass());
	}

	public String getServiceClass() {
		return serviceClass;
	}

	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}

}
