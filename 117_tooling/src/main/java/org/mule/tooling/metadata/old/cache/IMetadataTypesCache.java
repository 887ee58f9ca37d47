/*
 * Contract for a cache of MetaDataModel structures per element name, looked up by MetaDataKey or
 * by key name, with key listing, membership checks, element name listing, setters and resets.
 */
package org.mule.tooling.metadata.old.cache;

import java.util.List;
import java.util.Set;

import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;

public interface IMetadataTypesCache {

  List<MetaDataKey> getMetadataKeys(String elementName);

  void reset();

  int size();

  void resetTypes(String connectorName);

  boolean hasMetadataKey(String connectorName, MetaDataKey metaDataKey);

  MetaDataModel getMetadataKeyStructure(String elementName, String element);

  MetaDataModel getMetadataKeyStructure(String elementName, MetaDataKey metaDataKey);

  void setMetadata(String elementName, String metadataKeyName, MetaDataModel structure);

  void setMetadata(String elementName, MetaDataKey key, MetaDataModel structure);

  Set<String> getElementNames();


}
