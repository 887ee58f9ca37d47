/*
 * Metadata strategy that fetches nothing. Two `getMetadata` overloads return true and
 * `isMetadataAlreadyInCache` claims the data is cached, so callers see success without any work.
 * The overload that takes `showProgressBar` returns false.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.IMetadataStrategy;

public class NoOpMetadataStrategy implements IMetadataStrategy {

    public static final String STRATEGY_ID = "no-op-metadata-strategy";

    @Override
    public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        return true;
    }

    @Override
    public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration,
            boolean ignoreCache) {
        return true;
    }

    public String getId() {
        return NoOpMetadataStrategy.STRATEGY_ID;
    }

    public boolean isMetadataAlreadyInCache(IMessageFlowNode messageFlowEntity, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        return true;
    }

    @Override
    public boolean getMetadata(PropertyCollectionMap oldProperties, MessageFlowNode nodeWithNewProperties, IMuleProject muleProject, MuleConfiguration muleConfiguration,
            boolean ignoreCache, boolean showProgressBar) {
        // Unlike the other two overloads, this one returns false.
        return false;
    }

}
