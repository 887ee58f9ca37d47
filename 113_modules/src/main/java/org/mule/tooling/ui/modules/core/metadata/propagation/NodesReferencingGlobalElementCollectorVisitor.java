/*
 * Walks a message-flow model and gathers the endpoint and pattern nodes whose "config-ref"
 * attribute equals the given global element name. The visitor accumulates matches in one list
 * across the whole traversal, and callers read that list afterwards through getRelatedNodes. Every
 * other kind of node, along with the hooks before and after the children are visited, adds
 * nothing.
 */
package org.mule.tooling.ui.modules.core.metadata.propagation;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.AbstractMessageFlowEntityVisitor;

/**
 * Collects all endpoint and pattern nodes pointing to a global element identified by a globalElementName variable
 */
public final class NodesReferencingGlobalElementCollectorVisitor extends AbstractMessageFlowEntityVisitor {

	private static final String CONFIG_REF_ATTR_NAME = "config-ref";

	/**
	 * Must be non-null whenever a visited node carries the attribute, because equals is called on
	 * it.
	 */
	private final String globalElementName;
	private final List<MessageFlowNode> relatedNodes;

	public NodesReferencingGlobalElementCollectorVisitor(String globalElementName) {
		this.globalElementName = globalElementName;
		this.relatedNodes = new ArrayList<>();
	}

	@Override
	public void preChildrenVisit(MessageFlowEntity entity) {

	}

	@Override
	public void postChildrenVisit(MessageFlowEntity entity) {

	}

	@Override
	public void visitEndpointNode(EndpointNode endpointNode) {
		doVisit(endpointNode);
	}

	@Override
	public void visitGlobalUnknown(GlobalUnknown globalUnknown) {

	}

	@Override
	public void visitPatternNode(PatternNode patternNode) {
		doVisit(patternNode);
	}

	@Override
	public void visitUnknownNode(UnknownNode unknownNode) {

	}

	@Override
	public void visitCommentNode(CommentContainer commentNode) {

	}

    /**
     * Identifies if a node uses a global element by looking for "config-ref" attribute
     */
	private void doVisit(MessageFlowNode node) {
		// Nodes without the attribute are skipped. The match is an exact, case-sensitive string
		// comparison, so a null value never matches.
		IReadOnlyProperty globalRefProperty = node.getProperties().getProperty(CONFIG_REF_ATTR_NAME);
		if (globalRefProperty != null) {
			if (globalElementName.equals(globalRefProperty.getValue())) {
				relatedNodes.add(node);
			}
		}
	}

	/**
	 * Returns the live list the visitor keeps filling, not a copy.
	 */
	public List<MessageFlowNode> getRelatedNodes() {
		return relatedNodes;
	}

}
