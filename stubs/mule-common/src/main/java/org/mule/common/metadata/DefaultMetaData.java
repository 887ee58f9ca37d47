// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.mule.common.metadata.field.property.MetaDataFieldProperty;

public class DefaultMetaData implements MetaData {

  private final MetaDataModel payload;
  /** Kept in a plain map, in the scopes' order, so that the DataSense caches can be written as XML. */
  private final Map<MetaDataPropertyScope, Set<MetaDataField>> properties = new LinkedHashMap<>();

  public DefaultMetaData(MetaDataModel payload) {
    this.payload = payload;
    for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
      properties.put(scope, new LinkedHashSet<>());
    }
  }

  /** The given metadata's properties with another payload. */
  public DefaultMetaData(MetaData metaData, MetaDataModel payload) {
    this(payload);
    for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
      getProperties(scope).getFields().addAll(metaData.getProperties(scope).getFields());
    }
  }

  public MetaDataModel getPayload() {
    return payload;
  }

  public MetaDataProperties getProperties(MetaDataPropertyScope scope) {
    // a cache written before a scope existed has no entry for it
    Set<MetaDataField> fields = properties.computeIfAbsent(scope, key -> new LinkedHashSet<>());
    return () -> fields;
  }

  public void addProperty(MetaDataPropertyScope scope, String name, MetaDataModel model,
                          MetaDataFieldProperty... fieldProperties) {
    getProperties(scope).add(new DefaultMetaDataField(name, model, new ArrayList<>(Arrays.asList(fieldProperties))));
  }

  public void removeProperty(MetaDataPropertyScope scope, String name) {
    getProperties(scope).removeFieldByName(name);
  }

  /** Adds the other metadata's properties of one scope to this one's. */
  public void copyAllPropertiesWithScope(MetaData metaData, MetaDataPropertyScope scope) {
    getProperties(scope).addAll(metaData.getProperties(scope));
  }
}
