/*
 * Variant of the input/output metadata operation that asks MetadataRetrievalManager for static
 * metadata only and keeps the parent's caching path. It inherits node, metadataDescriptor and
 * overridesMetadata. Its constructor goes through the parent's four-argument constructor, so
 * showsInForeground is false here.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;

public class GetOnlyStaticInputOutputMetadata extends GetInputOutputMetadata {

  public GetOnlyStaticInputOutputMetadata(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode node,
      boolean overridesMetadata) {
    super(muleProject, muleConfiguration, node, overridesMetadata);
  }

  /**
   * Matches the parent's processing except on failure: an unusable result always opens an error
   * notification, even when its message is blank.
   */
  @Override
  public void processMetadata() {
    if (MetadataHelpers.connectorHasMetadata(node)) {
      String configRefName = MetadataUtils.getGlobalReference(node);
      String operationName = MetadataUtils.getOperationName(node);
      String typeName = MetadataHelpers.getTypeAttributeName(node);
      String typeValue = MetadataUtils.getTypeValue(node, typeName);

      Result<MetaData> resultInputMetaData = metadataDescriptor.getInputMetaData();
      Result<MetaData> resultOutputMetaData = metadataDescriptor.getOutputMetaData(null);

      if (MetadataHelpers.isResultUseable(metadataDescriptor)) {
        if (metadataDescriptor.needsCaching()) {
          // Input metadata may be absent; it is then cached as null next to the output.
          MetaData inputMetaData = resultInputMetaData != null ? resultInputMetaData.get() : null;
          MetaData outputMetaData = resultOutputMetaData.get();

          MetadataCacheManager.add(muleProject, configRefName, operationName, typeValue, inputMetaData, outputMetaData);
        }
      } else {
        DataSenseJobNotificationsUtils.openErrorNotification(this, metadataDescriptor);
      }

    }
  }

  /**
   * Replaces the parent's retrieval call, so processMetadata sees the static-only descriptor.
   */
  @Override
  protected void executeMetadataRetrieverRunnableAction(IProgressMonitor progressMonitor) {
    setMetadataDescriptor(MetadataRetrievalManager.getOnlyStaticInputOutputMetadata(muleProject, muleConfiguration, node,
        progressMonitor, overridesMetadata));
  }
}
