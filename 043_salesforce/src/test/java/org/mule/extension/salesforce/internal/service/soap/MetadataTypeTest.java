package org.mule.extension.salesforce.internal.service.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.sforce.soap.metadata.GenAiPlugin;
import com.sforce.soap.metadata.Metadata;

/**
 * Each metadata type the upsert and update operations accept builds an empty component of its class.
 */
class MetadataTypeTest {

  @Test
  void everyTypeBuildsAMetadataComponent() throws Exception {
    for (MetadataType type : MetadataType.values()) {
      assertTrue(type.getMetadataObject() instanceof Metadata, type.name());
    }
    assertEquals(MetadataType.GenAiPlugin, MetadataType.getByClass(GenAiPlugin.class));
  }
}
