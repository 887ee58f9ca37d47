/*
 * Binds the DataSense dialog controller to the "config-ref" reference attribute.
 */
package org.mule.tooling.ui.modules.core.metadata;

public class CloudConnectorDataSenseEditorController extends DataSenseEditorController {

  public CloudConnectorDataSenseEditorController() {
    super("config-ref");
  }

}
