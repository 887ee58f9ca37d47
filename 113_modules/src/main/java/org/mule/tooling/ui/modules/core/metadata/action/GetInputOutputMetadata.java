/*
 * Fetches a connector node's input and output metadata in the background, then caches it or
 * reports the failure. executeMetadataRetrieverRunnableAction stores the descriptor returned by
 * MetadataRetrievalManager in metadataDescriptor. processMetadata later reads that same field, so
 * retrieval must have run before processing. The cache entry is keyed by the project, the node's
 * global config reference, its operation name and the value of its type attribute.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.metadata.MetadataRetrievalManager;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;

public class GetInputOutputMetadata extends BaseGetMetadataOperation implements DescriptorBasedMetadataOperation {

  /**
   * Filled by the retrieval step; processMetadata reads it directly.
   */
  protected StudioInputOutputMetadataDescriptor metadataDescriptor;
  protected Shell shell;
  /**
   * Passed unchanged to MetadataRetrievalManager on each retrieval.
   */
  protected boolean overridesMetadata;

  public GetInputOutputMetadata(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode node,
      boolean overridesMetadata) {
    this(muleProject, muleConfiguration, node, overridesMetadata, false);
  }

  public GetInputOutputMetadata(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode node,
      boolean overridesMetadata, boolean showsInForeground) {
    super(muleProject, muleConfiguration, node, showsInForeground);
    this.overridesMetadata = overridesMetadata;
    // Always true for this operation, whatever the constructor arguments are.
    this.showsEditCredentialsIfError = true;
  }

  public StudioInputOutputMetadataDescriptor getMetadataDescriptor() {
    return metadataDescriptor;
  }

  public void setMetadataDescriptor(StudioInputOutputMetadataDescriptor metadataResult) {
    this.metadataDescriptor = metadataResult;
  }

  @Override
  public String getErrorMessage() {
    return "Error retrieving object structure";
  }

  @Override
  public String getInfoMessage() {
    return new StringBuilder("Retrieving").append(getNodeName()).append("input/output object structures...").toString();
  }

  /**
   * Pads the node name with spaces so it fits between the fixed words of getInfoMessage. A node
   * named Query gives "Retrieving Query input/output object structures...". A null node or a blank
   * name gives "Retrieving this connector's input/output object structures...".
   */
  protected String getNodeName() {
    return node != null && !StringUtils.isBlank(node.getName()) ? new StringBuilder(" ").append(node.getName()).append(" ")
        .toString() : " this connector's ";
  }

  /**
   * Does nothing for nodes without metadata. A usable result is cached only when the descriptor
   * asks for caching. An unusable one raises a notification only if the descriptor's result
   * carries a non-blank message, so failures without a message pass silently.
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
          // A missing input result is cached as a null input, so an entry is still added with only
          // output metadata.
          MetaData inputMetaData = resultInputMetaData != null ? resultInputMetaData.get() : null;
          MetaData outputMetaData = resultOutputMetaData.get();

          MetadataCacheManager.add(muleProject, configRefName, operationName, typeValue, inputMetaData, outputMetaData);
        }
      } else if (StringUtils.isNotBlank(metadataDescriptor.getMetadataResult().getMessage())) {
        DataSenseJobNotificationsUtils.openErrorNotification(this, metadataDescriptor);
      }
    }
  }

  /**
   * Runs the retrieval and stores its descriptor for processMetadata; the progress monitor and
   * overridesMetadata are handed through unchanged.
   */
  @Override
  protected void executeMetadataRetrieverRunnableAction(IProgressMonitor progressMonitor) {
    setMetadataDescriptor(MetadataRetrievalManager.getInputOutputMetadata(muleProject, muleConfiguration, node, progressMonitor,
        overridesMetadata));
  }
}
