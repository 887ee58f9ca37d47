/*
 * Contract for a metadata page: its result, validator and message display.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

public interface CustomMetadataWizardPage {
  MetadataResult getResult();

  IMetadataDefinitionValidator getValidator();

  void setMessage(String message, int messageType);
}
