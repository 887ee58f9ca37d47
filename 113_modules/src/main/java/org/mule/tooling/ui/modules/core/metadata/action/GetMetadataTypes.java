/*
 * Fetches the list of metadata types offered by a global element and stores it in the project's
 * metadata cache under the element's name property. executeMetadataRetrieverRunnableAction fills
 * metadataResult through MetadataRetriever. processMetadata reads it afterwards to cache the list
 * or raise a DataSense error notification. Every failure path goes through notifications rather
 * than modal dialogs.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.common.FailureType;
import org.mule.common.Result;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.api.impl.ConnectionFailureType;
import org.mule.tooling.metadata.api.utils.MetadataRetriever;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.notifications.DataSenseJobNotificationsUtils;

public class GetMetadataTypes extends BaseMetadataTypeOperation {

  public GetMetadataTypes(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode globalElement,
                          boolean showEditCredentials) {
    this(muleProject, muleConfiguration, globalElement, showEditCredentials, false);
  }

  public GetMetadataTypes(IMuleProject muleProject, MuleConfiguration muleConfiguration, MessageFlowNode globalElement,
                          boolean showEditCredentials, boolean showsInForeground) {
    super(muleProject, muleConfiguration, globalElement, showsInForeground);
    // Always true for this operation, whatever the constructor arguments are.
    this.showsEditCredentialsIfError = true;
  }

  @Override
  public String getErrorMessage() {
    return "Error retrieving list of object types...";
  }

  @Override
  public String getInfoMessage() {
    return new StringBuilder("Retrieving").append(getNodeName()).append("list of object types...").toString();
  }

  /**
   * Reads the node through getMessageFlowNode. A node named Users yields " Users ", and a null
   * node or blank name yields " this connector's ". getInfoMessage places the result between
   * "Retrieving" and "list of object types...".
   */
  protected String getNodeName() {
    MessageFlowNode node = this.getMessageFlowNode();
    return node != null && !StringUtils.isBlank(node.getName()) ? new StringBuilder(" ").append(node.getName()).append(" ")
        .toString() : " this connector's ";
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void processMetadata() {
    // Computed before the status check because both the cache key and the failure title use it.
    String elementName = CoreUtils.getNameProperty(this.getMessageFlowNode());

    if (metadataResult != null && metadataResult.getStatus() == Result.Status.SUCCESS) {
      Object metadataTypes = metadataResult.get();
      // A successful but null value leaves the cache untouched.
      if (metadataTypes != null) {
        // The value is treated as a raw List, which is why the unchecked and rawtypes warnings are
        // suppressed.
        MetadataCacheManager.setMetadataKeys(muleProject, elementName, (List) metadataTypes);
      }
    } else {
      // This title is used only when there is no result at all.
      String dialogTitle = new StringBuilder("Retrieve list of types failed for element: ").append(elementName).toString();
      if (metadataResult != null) {
        FailureType failureType = metadataResult.getFailureType();
        String message;
        if (failureType == FailureType.UNSPECIFIED) {
          message = metadataResult.getMessage();
        } else {
          message = ConnectionFailureType.getConnectionFailureType(failureType).getMessage();
        }

        // A non-null failure is reported through this operation with the chosen message and the
        // result's stacktrace.
        DataSenseJobNotificationsUtils.openErrorNotification(this, message, metadataResult.getStacktrace());
      } else {
        DataSenseJobNotificationsUtils
            .openErrorNotification(dialogTitle, "Connection failure. Check the connector configuration.", null);
      }
    }
  }

  @Override
  protected void executeMetadataRetrieverRunnableAction(IProgressMonitor progressMonitor) {
    this.setMetadataResult(new MetadataRetriever().getMetadataTypesFor(getMuleProject(), getMuleConfiguration(),
                                                                       getMessageFlowNode(), progressMonitor));
  }
}
