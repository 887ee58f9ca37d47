/*
 * Jackson module that bundles the asset metadata serializer and deserializer so a mapper can
 * register both at once.
 */
package org.mule.tooling.maven.ui.editors;

import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.List;

public class AssetMetadataEditorConfigurationModule extends SimpleModule {

  private static final String NAME = "AssetMetadataEditorConfigurationModule";

  public AssetMetadataEditorConfigurationModule() {
    super(NAME);
    
    addSerializer(AssetMetadataEditorConfiguration.class, new AssetMetadataEditorConfigurationSerializer());
    // Registered against the raw List type, so a mapper with this module reads List targets
    // through this deserializer.
    addDeserializer(List.class,
                    new AssetMetadataEditorConfigurationDeserializer());
  }

}
