/*
 * Reads a parsed CXF element back into the UI model. generate casts the entity to a PatternNode
 * and picks the operation from the element name. It copies the matching attributes into a fresh
 * property map, then replaces the node's properties with that map. Elements other than
 * jaxws-service or jaxws-client produce a map with no operation entry.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class CxfModelGenerator implements IModelGenerator {

	@Override
	public void generate(Element muleModel, MessageFlowEntity uiModel) {
		// The cast throws ClassCastException if the entity passed in is not a PatternNode.
		PatternNode pattern = (PatternNode)uiModel;
		
		PropertyCollectionMap props = new PropertyCollectionMap();
		
		String elmName = muleModel.getName();
		if ("jaxws-service".equals(elmName)) {
			props.addProperty(CxfProperties.PROP_OPERATION, CxfProperties.OPERATION_JAXWS_SERVICE);
			this.processJaxWsService(muleModel, props);
			
		} else if ("jaxws-client".equals(elmName)) {
			props.addProperty(CxfProperties.PROP_OPERATION, CxfProperties.OPERATION_JAXWS_CLIENT);
			this.processJaxWsClient(muleModel, props);
			
		}
		
		// This runs for every element name, so an unrecognised element still replaces the node's
		// existing properties with a collection built from a map that has no entries.
		pattern.setProperties(props.asPropertyCollection());
	}
	
	protected void processJaxWsService(Element muleModel, PropertyCollectionMap props) {
		// dom4j's attribute(String) returns null when the attribute is absent, and that value is
		// passed on to addProperty as is.
		Attribute serviceClass = muleModel.attribute("serviceClass");
		props.addProperty(JaxWsServiceProperties.PROP_SERVICE_CLASS, serviceClass);
	}
	
	protected void processJaxWsClient(Element muleModel, PropertyCollectionMap props) {
		Attribute clientClass = muleModel.attribute("clientClass");
		props.addProperty(JaxWsClientProperties.PROP_CLIENT_CLASS, clientClass);
		
		// The XML attribute is named port, but it is stored under the wsdlPort key that the client
		// page reads.
		Attribute wsdlPort = muleModel.attribute("port");
		props.addProperty(JaxWsClientProperties.PROP_WSDL_PORT, wsdlPort);
		
		Attribute wsdlLocation = muleModel.attribute("wsdlLocation");
		props.addProperty(JaxWsClientProperties.PROP_WSDL_LOCATION, wsdlLocation);
		
		Attribute operation = muleModel.attribute("operation");
		props.addProperty(JaxWsClientProperties.PROP_OPERATION, operation);
		
	}

}
