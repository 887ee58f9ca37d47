/*
 * Static predicates sort message-flow model elements by their role in response handling. An
 * endpoint node is a response participant when its decorator reports a request-response exchange
 * pattern, and a pattern node is one when its module definition says it processes responses. A
 * scope node truncates responses when its definition forces a response. A lane is a response lane
 * only when its first entry is such an endpoint, and definitions come from the core plugin's
 * module manager.
 */
package org.mule.tooling.core.model;

import java.util.List;

import javax.xml.bind.JAXBElement;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class ModelUtils {

	@SuppressWarnings("unchecked")
	public static boolean isResponseLane(CompartmentLane lane) {
		@SuppressWarnings("rawtypes")
		List compartmentLaneEntries = lane.getCompartmentLaneEntries();
		// An empty lane is never a response lane; only the first entry is checked, and it must be
		// a JAXBElement wrapping a flow entity.
		if (compartmentLaneEntries.size() > 0) {
			JAXBElement<? extends MessageFlowEntity> e = (JAXBElement<? extends MessageFlowEntity>) compartmentLaneEntries
					.get(0);
			if (e.getValue() instanceof EndpointNode) {
				return isResponseParticipant((MessageFlowNode) e.getValue());
			}
		}
		return false;
	}

	/**
	 * Anything that is not a MessageFlowNode returns false; nodes go to the node overload.
	 */
	public static boolean isResponseParticipant(MessageFlowEntity n) {
		if (n instanceof MessageFlowNode) {
			return isResponseParticipant((MessageFlowNode) n);
		}
		return false;
	}
	
	public static boolean isResponseParticipant(MessageFlowNode n) {
		if (n instanceof EndpointNode) {
			EndpointNode endpointNode = (EndpointNode) n;
			EndpointDecorator decorator = new EndpointDecorator(endpointNode);
			if (decorator.isRequestResponseMEP()) {
				return true;
			}
		} else if (n instanceof PatternNode) {
			// The definition found by the node's type is cast to PatternDefinition, so pattern
			// types must map to pattern definitions.
			PatternDefinition def = (PatternDefinition) MuleCorePlugin
					.getModuleManager().getDefinition(((PatternNode) n).getType());
			if (def.isProcessesResponse()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isResponseTruncator(MessageFlowEntity n) {
		if (n instanceof MessageFlowNode) {
			return isResponseTruncator((MessageFlowNode) n);
		}
		return false;
	}

	public static boolean isResponseTruncator(MessageFlowNode n) {
		if(n instanceof ScopeNode) {
			// As above, a scope node's type must map to a ScopeDefinition for this cast to
			// succeed.
			ScopeDefinition def = (ScopeDefinition) MuleCorePlugin
					.getModuleManager().getDefinition(((ScopeNode) n).getType());
			if(def.isForcesResponse()) {
				return true;
			}
			
		}
		return false;
	}

}
