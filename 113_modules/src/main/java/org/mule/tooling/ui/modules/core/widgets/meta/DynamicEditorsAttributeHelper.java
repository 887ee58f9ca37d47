/*
 * Describes an attribute whose editor switches between nested element types, each offered as a
 * NodeOption that pairs a label, a node id and a Mule version range. The option list given to the
 * constructor drives version filtering, lookup by definition, and the allow-list that getNode
 * checks before asking the module manager for a nested definition. XML generation is handed to the
 * AbstractComponentMeta service of the node's own definition, with a per-thread guard against
 * re-entry. fillElement and addNamespaces contribute nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.MuleVersionRange;

public class DynamicEditorsAttributeHelper extends AttributeHelper {

	/**
	 * Per-thread flag that is non-null only while generate is delegating, which stops the
	 * delegated service from running this generate again on the same thread.
	 */
	ThreadLocal<Boolean> inGenerate=new ThreadLocal<Boolean>();
	
	/**
	 * Shared "None" choice with an empty id and no version range; getAllowedNodes recognises it by
	 * identity, so its null range is never read.
	 */
	public static final NodeOption EMPTY_OPTION=new NodeOption("None","",null);
	
	private boolean horizontal;

	protected List<NodeOption> nodes;

	public DynamicEditorsAttributeHelper(String id, String caption,
			List<NodeOption> modes) {
		// Typed as Object and never required; the option list is kept as the same reference that
		// was passed in.
		super(id, Object.class, false);
		nodes=modes;
		setCaption(caption);
	}
	
	public List<NodeOption> getAllowedNodes(String muleVersion){
		List<NodeOption> result=new ArrayList<DynamicEditorsAttributeHelper.NodeOption>();
		for (NodeOption nodeOption : nodes) {
			MuleVersionRange range=nodeOption.getMuleVersionRange();
			// EMPTY_OPTION is tested first so the short-circuit skips the range lookup for it.
			// Every other option is kept only if AbstractComponentMeta.supported accepts its range
			// and EE flag for the given version.
			if (nodeOption==EMPTY_OPTION||AbstractComponentMeta.supported(range.getVersionRange(), range.isEE(), muleVersion)){
				result.add(nodeOption);
			}
		}
		return result;
	}
	
	public NodeOption getNodeOption(NodeDefinition element) {
		for (NodeOption nodeOption : nodes) {
			if (nodeOption.getNodeId().equals(element.getId())) {
				return nodeOption;
			}
		}
		// With no matching id this falls back to the first option, so an empty list throws
		// IndexOutOfBoundsException.
		return nodes.get(0);
	}

	@Override
	public void fillElement(IElementWrapper el,
			IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap,
			IFlowTransformerContext context,
			IReadOnlyPropertyCollection collection,
			HashSet<String> handledElements) {
		
	}

	@Override
	public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {
		
		element.getQName();
		if (messageFlowEntity instanceof MessageFlowNode){
			MessageFlowNode node=(MessageFlowNode) messageFlowEntity;
			NodeDefinition definition = node.getDefinition();
			// the guard keeps the delegated generation from re-entering this helper
			if(definition!=null&&definition.getId()!=node.getType()&&inGenerate.get()==null){
				// The flag is set before delegating and cleared in finally, so an exception from
				// the service still leaves this thread able to generate later.
				inGenerate.set(true);
				try{
					AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
					// The definition's own component meta writes the element.
					service.generate(element, messageFlowEntity);
				}finally{
					inGenerate.set(null);
				}
			}
			// Nodes without a definition, or reached while the guard is set, generate nothing
			// here.
			return;
		}
		// Any entity other than a MessageFlowNode is rejected.
		throw new IllegalStateException("should only be used with:"+MessageFlowNode.class.getName()+" instances");
	}

	@Override
	public void addNamespaces(Collection<Namespace> l, MessageFlowEntity me) {
		
	}
	
	public NodeDefinition getNode(String nodeId){
		// Only ids listed among the options resolve. A blank or unlisted id returns null without
		// touching the module manager.
		if(StringUtils.isBlank(nodeId)||isNotAllowedNode(nodeId)){
			return null;
		}
		
		
		try {
			return MuleCorePlugin.getModuleManager().getNestedDefinition(nodeId);
		} catch (Exception e) {
			// A failed lookup is logged and returns null, the same result as an unlisted id.
			ModulesActivator.logError("Unexpected error", e);
			return null;
		}
	}
	
	



	private boolean isNotAllowedNode(String nodeId) {
		for (NodeOption nodeOrFlowReference : nodes) {
			if(nodeId.equals(nodeOrFlowReference.getNodeId())){
				return false;
			}
		}
		return true;
	}



	/**
	 * Label and id can be changed, the version range cannot; getAllowedNodes reads the range of
	 * every option except EMPTY_OPTION.
	 */
	public static class NodeOption {

		private String label;
		private String nodeId;
		private MuleVersionRange muleVersionRange;

		public NodeOption(String label, String nodeId, MuleVersionRange muleVersionRange) {
			this.label = label;
			this.nodeId = nodeId;
			this.muleVersionRange = muleVersionRange;
		}

		public MuleVersionRange getMuleVersionRange(){
			return muleVersionRange;
		}

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	@Override
	public boolean ignoreGroupCaption() {
		// No group caption is drawn for this attribute.
		return true;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}
	

	
}
