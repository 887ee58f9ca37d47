/*
 * Wizard for editing an existing custom metadata type. It shows a single page preloaded with the
 * key being edited. On save, it removes the type stored under the old key before the parent saves
 * the new definition.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.core.model.IMuleProject;

public class EditMetadataDefinitionWizard extends MetadataDefinitionWizard
{

  private String editedKey;

  public EditMetadataDefinitionWizard(IMuleProject muleProject, String key)
  {
    super(muleProject);
    this.editedKey = key;
  }

  @Override
  public void addPages()
  {
    addPage(new ManageCustomMetadataTypeWizardPage(muleProject, callback, editedKey));
  }

  @Override
  protected void saveNewMetadataType(MetadataResult metadata, MetadataKey key)
  {
    // A null or blank key means there is nothing to replace. Removing the old entry first keeps a
    // renamed type from leaving its old entry behind.
    if (StringUtils.isNotBlank(editedKey))
    {
      // Remove the previously edited key
      getTypesManager().removeCustomMetadata(ToolingMetadataKeyBuilder.newKey(editedKey).build());
    }

    super.saveNewMetadataType(metadata, key);
  }
}
