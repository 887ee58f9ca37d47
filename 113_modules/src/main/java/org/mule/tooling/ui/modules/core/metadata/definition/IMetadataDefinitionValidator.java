package org.mule.tooling.ui.modules.core.metadata.definition;

/**
 * Validation contract for custom metadata definitions. It checks the key, the module and the
 * metadata, and reports a message when validation fails.
 */
public interface IMetadataDefinitionValidator
{

  public boolean isValidKey(String key, String module);

  public boolean isValidMetadata(MetadataResult metadata);

  /**
   * @return Whether a save is required after the definition of this custom type
   */
  public boolean requiredSave();

  /**
   * @return A custom error message in case the validation fails, otherwise empty
   */
  public String getValidationMessage(String key, String module, String autogen);

  public void setEditedKey(String key);
}
