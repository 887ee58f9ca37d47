package org.mule.tooling.ui.modules.core.widgets;

import java.util.HashSet;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;

import org.mule.tooling.model.module.EndpointDefinition;

/**
 * An endpoint seen from one side: its inbound (or outbound) element, with the attributes that side
 * takes. Content assist proposes one for each direction the endpoint supports.
 */
public class EndpointProxyElement extends DefinitionElement {

	private final boolean inbound;

	public EndpointProxyElement(EndpointDefinition def, boolean inbound, AttributeContext ctx) {
		super(def, inbound ? def.getInboundMuleElement() : def.getOutboundMuleElement(), ctx);
		this.inbound = inbound;
	}

	public boolean isInbound() {
		return inbound;
	}

	@Override
	public HashSet<AttributeModel> getAllProperties() {
		HashSet<AttributeModel> all = super.getAllProperties();
		if (all == null) {
			return null;
		}
		HashSet<AttributeModel> side = new HashSet<>();
		for (AttributeModel attribute : all) {
			if (inbound ? !attribute.onlyInOutbound() : !attribute.onlyInInbound()) {
				side.add(attribute);
			}
		}
		return side;
	}
}
