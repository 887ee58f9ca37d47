/*
 * Adds a tree action that edits the reader properties of one input node. The node's metadata model
 * selects the UI module, which supplies both the property list and the viewer shown in the dialog.
 * When the dialog ends with OK, the node's stored reader properties are replaced with the dialog's
 * map and the node is refreshed in the input tree.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import com.google.common.base.Optional;

import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.Dialog;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.module.IInputConfigurationViewer;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputConfiguration;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputConfiguration.InputType;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.MessageTransformer;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ConfigureReaderAction extends AbstractMetaDataTreeAction
{

  private InputViewer inputViewer;
  private final MessageTransformer messageTransformer;

  public ConfigureReaderAction(GraphicalTreeNode<?> treeNode, IMetaDataProvider metaDataProvider, MessageTransformer messageTransformer, InputViewer inputViewer)
  {
    super("Reader Configuration", MuleImages.DESC_SETTINGS, treeNode, metaDataProvider);
    this.messageTransformer = messageTransformer;
    this.inputViewer = inputViewer;
  }

  public boolean isEnabled()
  {
    // The action is disabled when the module declares no reader properties for this node's
    // metadata model, so an empty property list means nothing can be configured.
    return !getWeaveUIModule().getReaderProperties(getMetaDataModel()).isEmpty();
  }

  private IWeaveUIModule getWeaveUIModule()
  {
    return WeaveUIModuleManager.getModuleByMetaDataModel(getMetaDataModel());
  }

  @Override
  public void run()
  {
    IInputConfigurationViewer inputConfigurationViewer = getWeaveUIModule().getInputConfigurationViewer(getMetaDataModel());
    InputType inputType = getInputType();
    String name = InputConfigurationHelper.getInputConfigurationName(treeNode.getLabel());
    // The lookup key is the input type plus a name derived from the node label; the result is
    // absent when this input has never been configured.
    Optional<InputConfiguration> currentInputConfiguration = messageTransformer.getInputConfiguration(inputType, name);

    InputConfigurationDialog dialog = new InputConfigurationDialog(inputConfigurationViewer, currentInputConfiguration);
    dialog.create();

    if (dialog.open() == Dialog.OK)
    {
      // A new configuration is created only after OK, so cancelling never adds an entry to the
      // transformer.
      InputConfiguration inputConfiguration = currentInputConfiguration.isPresent() ? currentInputConfiguration.get()
          : messageTransformer.newInputConfiguration(inputType, name);
      Map<String, String> configuration = dialog.getConfiguration();

      // Old properties are cleared before copying, so keys removed in the dialog do not survive;
      // an empty map leaves the configuration with no reader properties.
      inputConfiguration.removeReaderProperties();
      for (Entry<String, String> entry : configuration.entrySet())
      {
        inputConfiguration.addReaderProperty(entry.getKey(), entry.getValue());
      }

      // Only this node is refreshed, so its display reflects the new configuration.
      inputViewer.getInputMetadataTree().getViewer().refresh(treeNode);
    }
  }

  
}
