/*
 * Adjusts a node's metadata when its "target" property is set to something other than
 * "#[payload]". In that case the node's result is stored under a named, scoped property instead of
 * replacing the payload. isEnricherEnabled reads the property through getTargetProperty, and
 * TargetPropertyScriptResolver turns the script content from getTargetScript into a name/scope
 * pair. Each of the four overrides falls back to the parent resolver when the check fails or the
 * pair is null. Input and output metadata wrap the parent's payload as that property, while
 * payload resolution passes the neighbouring metadata's payload through.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.ScriptUtils;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.TargetPropertyScriptResolver;
import org.mule.tooling.utils.Pair;

public class EnricherAwareMessageFlowNodeResolver extends MessageFlowNodeMetaDataResolver {

	/**
	 * Name of the node property that holds the target expression.
	 */
	private static final String TARGET_PROPERTY = "target";

	@Override
	protected MetaData resolveInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		// The parent result is computed first because its payload becomes the value of the target
		// property. It may be null, in which case an unknown model is used instead.
		MetaData resolveInputMetadata = super.resolveInputMetadata(propagator, node, project);
		if (isEnricherEnabled(node)) {
			Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(getTargetScript(node));
			if (target != null) {
				// A fresh metadata with an unknown payload is built rather than changing the
				// parent's result. The pair's left side is the property name and its right side
				// the scope, matching the argument order of addProperty.
				DefaultMetaData defaultMetaData = new DefaultMetaData(new DefaultUnknownMetaDataModel());
				MetaDataModel payload = resolveInputMetadata != null ? resolveInputMetadata.getPayload() : new DefaultUnknownMetaDataModel();
				defaultMetaData.addProperty(target.getRight(), target.getLeft(), payload);
				return defaultMetaData;
			}
		}
		return resolveInputMetadata;
	}

	/**
	 * Only called after isEnricherEnabled has confirmed that the target property is not empty.
	 */
	protected String getTargetScript(IMessageProcessorNode<?> node) {
		return ScriptUtils.getScriptContent(getTargetProperty(node).getValue());
	}

	@Override
	protected MetaData resolveOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		MetaData resolveOutputMetadata = super.resolveOutputMetadata(propagator, node, project);
		if (isEnricherEnabled(node)) {
			Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(getTargetScript(node));
			if (target != null) {
				DefaultMetaData defaultMetaData = new DefaultMetaData(new DefaultUnknownMetaDataModel());
				MetaDataModel payload = resolveOutputMetadata != null ? resolveOutputMetadata.getPayload() : new DefaultUnknownMetaDataModel();
				defaultMetaData.addProperty(target.getRight(), target.getLeft(), payload);
				return defaultMetaData;
			}
		}
		return resolveOutputMetadata;
	}

	@Override
	protected MetaDataModel resolveInputPayload(IMessageProcessorNode<?> node, MetaData inputMetadata, MetaData outgoingMetadata) {
		// With an active target, the node's input payload is taken from the outgoing metadata, or
		// is unknown when there is none. The payload is therefore reported unchanged across the
		// node.
		if (isEnricherEnabled(node)) {
			Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(getTargetScript(node));
			if (target != null) {
				return outgoingMetadata == null ? new DefaultUnknownMetaDataModel() : outgoingMetadata.getPayload();
			}
		}
		return super.resolveInputPayload(node, inputMetadata, outgoingMetadata);
	}

	private boolean isEnricherEnabled(IMessageProcessorNode<?> node) {
		IReadOnlyProperty targetProperty = getTargetProperty(node);

		// Exactly "#[payload]" counts as disabled and any other non-empty value enables the
		// wrapping. The comparison is exact, so "#[payload ]" with a trailing space enables it.
		if (!PropertiesUtils.isEmpty(targetProperty) && !"#[payload]".equals(targetProperty.getValue())) {
			return true;
		}
		return false;
	}

	protected IReadOnlyProperty getTargetProperty(IMessageProcessorNode<?> node) {
		// The node's value must be an IMessageFlowNode; any other type throws ClassCastException.
		IMessageFlowNode messageFlowNode = (IMessageFlowNode) node.getValue();
		IReadOnlyProperty targetProperty = PropertiesUtils.getProperty(messageFlowNode, TARGET_PROPERTY);
		return targetProperty;
	}

	@Override
	protected MetaDataModel resolveOutputPayload(IMessageProcessorNode<?> node, MetaData outputMetadata, MetaData incomingMetadata) {
		// Mirrors resolveInputPayload: the output payload comes from the incoming metadata, or is
		// an unknown model when there is none.
		if (isEnricherEnabled(node)) {
			Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(getTargetScript(node));
			if (target != null) {
				return incomingMetadata == null ? new DefaultUnknownMetaDataModel() : incomingMetadata.getPayload();
			}
		}
		return super.resolveOutputPayload(node, outputMetadata, incomingMetadata);
	}
}
