/*
 * Fetches the field structure of one metadata type, named by a config reference and a MetaDataKey,
 * and stores its payload in the project's types cache. The base operation is built with a null
 * node, so the two constructor values are the only identity of the request.
 * executeMetadataRetrieverRunnableAction fills metadataResult, which processMetadata then reads to
 * either cache it or show an error.
 */
package org.mule.tooling.ui.modules.core.metadata.action;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.mule.common.FailureType;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.api.impl.ConnectionFailureType;
import org.mule.tooling.metadata.api.utils.MetadataRetriever;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class GetMetadataTypeStructure extends BaseMetadataTypeOperation {

  /**
   * Title used by both error paths in processMetadata.
   */
  public static final String GET_METADATA = "Get DataSense Metadata Type Structure";
  private String configRefName;
  private MetaDataKey metaDataKey;

  public GetMetadataTypeStructure(IMuleProject muleProject, MuleConfiguration muleConfiguration, String configRefName,
                                  MetaDataKey metaDataKey, boolean showsInForeground) {
    super(muleProject, muleConfiguration, null, showsInForeground);
    this.configRefName = configRefName;
    this.metaDataKey = metaDataKey;
  }

  @Override
  public void processMetadata() {
    // Only a SUCCESS status is cached. The value is cast to MetaData, and only its payload is kept
    // under configRefName and metaDataKey.
    if (metadataResult != null && metadataResult.getStatus() == Result.Status.SUCCESS) {
      MetadataCacheManager.getTypesCacheFor(muleProject).setMetadataKeyStructure(configRefName, metaDataKey,
                                                                                 ((MetaData) metadataResult.get()).getPayload());
    } else if (metadataResult != null) {
      FailureType failureType = metadataResult.getFailureType();
      String message = null;
      // UNSPECIFIED failures show the result's own message with a prefix. Any other failure type
      // is mapped to the fixed message of its ConnectionFailureType.
      if (failureType == FailureType.UNSPECIFIED) {
        message = new StringBuilder("Getting metadata types failed: ").append(metadataResult.getMessage()).toString();
      } else {
        message = ConnectionFailureType.getConnectionFailureType(failureType).getMessage();
      }
      String stacktrace = metadataResult.getStacktrace();

      // Display.getCurrent() is null off the SWT UI thread, so this branch must run on that thread
      // for the active shell lookup.
      MetadataUtils.openError(Display.getCurrent().getActiveShell(), message, metadataResult.getStacktrace(),
                              new Throwable(stacktrace), GET_METADATA, getMuleConfiguration().isReadOnly());
    } else {
      // A null result carries no detail, so a generic connection failure is shown.
      WidgetUtils.showException(GET_METADATA, "Connection failure.");
    }
  }

  @Override
  public String getErrorMessage() {
    return "Error getting metadata type structure...";
  }

  @Override
  public String getInfoMessage() {
    // For a key displayed as Account this gives "Getting fields for type: 'Account'...".
    return new StringBuilder("Getting fields for type: '").append(metaDataKey.getDisplayName()).append("'...").toString();
  }

  @Override
  protected void executeMetadataRetrieverRunnableAction(IProgressMonitor progressMonitor) {
    this.setMetadataResult(new MetadataRetriever().getMetadataTypeStructureFor(getMuleProject(), muleConfiguration,
                                                                               configRefName, metaDataKey, progressMonitor));
  }
}
