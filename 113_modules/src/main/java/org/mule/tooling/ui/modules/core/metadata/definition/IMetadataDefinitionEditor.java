/*
 * Editor behind a definition page; the base page calls applyChanges before getResult.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

public interface IMetadataDefinitionEditor {

  void applyChanges();

  MetadataResult getResult();

  IMetadataDefinitionValidator getValidator();

  void validate();

  void onRefresh();

}
