// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultMetaData implements MetaData {

  private final MetaDataModel payload;
  /** Kept in a plain map, in the scopes' order, so that the DataSense caches can be written as XML. */
  private final Map<MetaDataPropertyScope, List<MetaDataField>> properties = new LinkedHashMap<>();

  public DefaultMetaData(MetaDataModel payload) {
    this.payload = payload;
    for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
      properties.put(scope, new ArrayList<>());
    }
  }

  /** The given metadata's properties with another payload. */
  public DefaultMetaData(MetaData metaData, MetaDataModel payload) {
    this(payload);
    for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
      properties.get(scope).addAll(metaData.getProperties(scope).getFields());
    }
  }

  public MetaDataModel getPayload() {
    return payload;
  }

  public MetaDataProperties getProperties(MetaDataPropertyScope scope) {
    List<MetaDataField> fields = properties.get(scope);
    return () -> fields;
  }
}
