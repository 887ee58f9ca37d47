/*
 * Declares what a custom metadata type editor exposes: its type, key and resulting metadata, plus
 * validate, refresh and apply hooks.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;

public interface ICustomMetadataDefinitionEditor {

  public String getType();

  public String getKey();

  public MetadataResult getMetadata();

  public void validate();
  
  public void onRefresh();

  public void applyChanges();

}
