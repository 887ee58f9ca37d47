/*
 * Contract for a cache of metadata that extends ITypesManager. Keys are set and read per pair of
 * element name and component config name. Type structures are set, reset and removed per element
 * name and metadata key, and one removal overload takes only an element name. getMetadataType
 * looks a type up by key alone.
 */
package org.mule.tooling.metadata.api;

import java.util.Collection;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;

public interface IMetadataTypesCache extends ITypesManager {

    public Collection<String> getElements();
    public Set<MetadataKey> getMetadataKeys(String elementName, String componentConfigName);

    public void setMetadataKeys(String elementName, String componentConfigName, Set<MetadataKey> keys);

    public void reset();

    public int size();

    public void resetTypeStructure(String elementName, MetadataKey key);

    public void removeType(String elementName);

    public void removeType(String elementName, MetadataKey key);

    public void setMetadataKeyStructure(String elementName, MetadataKey key, MetadataType type);

    public MetadataType getMetadataType(MetadataKey keyForTypes);
}
