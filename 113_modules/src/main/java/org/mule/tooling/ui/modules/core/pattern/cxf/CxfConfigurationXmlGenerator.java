/*
 * Emits a CXF configuration element into the generated Mule XML. getNamespaces reports only the
 * CXF namespace so that it can be declared. start builds the element with
 * initializeStaticBusInstance set to false, attaches it to the context's current parent and
 * returns it; finish adds nothing more.
 */
package org.mule.tooling.ui.modules.core.pattern.cxf;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IMuleNamespaces;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;

public class CxfConfigurationXmlGenerator implements INodeXmlGenerator {

	@Override
	public List<Namespace> getNamespaces(MessageFlowEntity entity) {
		// A new list is built on each call, so a caller that adds to it does not affect later
		// calls.
		List<Namespace> results = new ArrayList<Namespace>();
		results.add(IMuleNamespaces.NS_CXF);
		return results;
	}

	@Override
	public Element start(MessageFlowEntity entity, FlowTransformerContext context) {
		Element cxfElement = SAXUtils.createElement(new QName("configuration", IMuleNamespaces.NS_CXF));
		cxfElement.addAttribute("initializeStaticBusInstance", "false");
		context.getParent().add(cxfElement);
		return cxfElement;
	}

	@Override
	public void finish(MessageFlowEntity entity, FlowTransformerContext context) {
	}

}
