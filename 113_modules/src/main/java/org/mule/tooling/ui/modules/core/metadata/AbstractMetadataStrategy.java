/*
 * Decides whether a node edit should trigger a DataSense metadata fetch and, if so, queues a fetch
 * operation on the shared serial queue. The getMetadata overloads funnel into the six-argument
 * form, with force and showsInForeground defaulting to false. A fetch is queued when forced, or
 * when metadata is in use for the node and one of its force-refresh attributes has changed.
 * Subclasses supply getId and may override overridesMetadata or getMetadataAction to change what
 * is queued.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.action.BaseGetMetadataOperation;
import org.mule.tooling.ui.modules.core.metadata.action.GetInputOutputMetadata;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseSerialProcessQueue;

public abstract class AbstractMetadataStrategy implements IMetadataStrategy {

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties,
			IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		return getMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration, false);
	}

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties,
			IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean force) {
		return getMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration, force, false);
	}

	@Override
	public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties,
			IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean force, boolean showsInForeground) {
		// Both checks run even when force is set; force only decides whether their results matter.
		boolean isDataSenseEnable = isUseMetadata(oldProperties, nodeWithNewProperties, muleProject, muleConfiguration);
		boolean aPropertyHasChanged = shouldGetMetadata(oldProperties.asPropertyCollection(), nodeWithNewProperties);
		// The skip path returns true, as doGetMetadata does after queuing, so the result does not
		// tell whether a fetch was queued.
		if (!force && (!isDataSenseEnable || !aPropertyHasChanged)) {
			return true;
		}
		return doGetMetadata(nodeWithNewProperties, muleProject, muleConfiguration, force, showsInForeground);
	}

	protected boolean isUseMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties,
			IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		String configRef = MetadataUtils.getGlobalReference(nodeWithNewProperties);
		boolean hasReturnType = MetadataHelpers.getReturnTypeFor(nodeWithNewProperties) != null;
		// Metadata counts as in use if the referenced global config uses it or the node has a
		// return type; it is off only when both fail.
		if (!MetadataHelpers.configUsesMetadata(muleConfiguration, muleProject, configRef) && !hasReturnType) {
			return false;
		}
		return true;
	}

	public abstract String getId();

	public boolean overridesMetadata() {
		return false;
	}

	protected boolean doGetMetadata(MessageFlowNode nodeWithNewProperties, IMuleProject muleProject,
			MuleConfiguration muleConfiguration, boolean force, boolean showsInForeground) {
		BaseGetMetadataOperation getMetadata = getMetadataAction(nodeWithNewProperties, muleProject, muleConfiguration,
				force, showsInForeground);
		if (getMetadata.isEnabled()) {
			// The operation is queued only when it reports itself enabled; either way the method
			// returns true.
			DataSenseSerialProcessQueue.getInstace().queue(getMetadata);
		}
		return true;
	}

	protected BaseGetMetadataOperation getMetadataAction(MessageFlowNode nodeWithNewProperties,
			IMuleProject muleProject, MuleConfiguration muleConfiguration, boolean force, boolean showsInForeground) {
		// A subclass returning true from overridesMetadata makes every operation it queues a
		// forced one.
		return new GetInputOutputMetadata(muleProject, muleConfiguration, nodeWithNewProperties, overridesMetadata()
				|| force, showsInForeground);
	}

	protected boolean shouldGetMetadata(PropertyCollection oldProperties, MessageFlowNode nodeWithNewProperties) {
		boolean shouldGet = false;
		PropertyCollection newProperties = PropertiesUtils.toWritablePropertyCollection(nodeWithNewProperties.getProperties());
		List<String> forceMetadataRefreshAttributes = MetadataHelpers
				.getForceMetadataRefreshAttributes(nodeWithNewProperties);

		for (String attribute : forceMetadataRefreshAttributes) {
			Property oldAttribute = oldProperties.getProperty(attribute);
			Property newAttribute = newProperties.getProperty(attribute);
			// Only attributes present in the old properties count: a change from a value to absent
			// triggers a fetch, but an attribute that was absent before and is set now does not.
			// The first differing attribute ends the scan.
			if (oldAttribute != null && !oldAttribute.equals(newAttribute)) {
				shouldGet = true;
				break;
			}
		}
		return shouldGet;
	}

	@Override
	public boolean isMetadataAlreadyInCache(IMessageFlowNode messageFlowNode, IMuleProject muleProject,
			MuleConfiguration muleConfiguration) {
		return MetadataHelpers.isMetadataAlreadyInCache(messageFlowNode, muleProject, muleConfiguration);
	}

}
