package org.mule.tooling.metadata.cache;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.model.messageflow.ComponentId;

public final class CompoundTypesManager implements ITypesManager
{

    /**
     * Both delegates are dereferenced without null checks (reload and isEmpty touch both), so the
     * constructor needs non-null arguments.
     */
    private ITypesManager projectMetadataTypesCache;
    private ITypesManager domainMetadataTypesCache;

    public CompoundTypesManager(final ITypesManager projectMetadataTypesCache, final ITypesManager domainMetadataTypesCache) {
        this.projectMetadataTypesCache = projectMetadataTypesCache;
        this.domainMetadataTypesCache = domainMetadataTypesCache;

    }

    @Override
    public void reload()
    {
        projectMetadataTypesCache.reload();
        domainMetadataTypesCache.reload();
    }

    @Override
    public boolean isEmpty()
    {
        // Reports empty only when both delegates are empty; data in either one makes the compound
        // non-empty.
        if (projectMetadataTypesCache.isEmpty() && domainMetadataTypesCache.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasMetadataKey(String module, String category, MetadataKey key)
    {
        // The result is the OR of both delegates, and the project manager is queried only when the
        // domain manager answers false.
        boolean hasMetadataKey = domainMetadataTypesCache.hasMetadataKey(module, category, key);
        if (!hasMetadataKey) {
            hasMetadataKey = projectMetadataTypesCache.hasMetadataKey(module, category, key);
        }
        return hasMetadataKey;
    }

    @Override
    public void setMetadataKeys(String module, String category, Set<MetadataKey> keys)
    {
        // The write is routed by whether the domain already has keys for this module and category.
        // If the domain holds {A} for ("m","c"), then setMetadataKeys("m","c",{B}) goes to the
        // domain and the project is untouched. A null or empty domain set sends the keys to the
        // project instead.
        Set<MetadataKey> metadataKeysFromDomain = domainMetadataTypesCache.getMetadataKeys(module, category);
        if (metadataKeysFromDomain != null && !metadataKeysFromDomain.isEmpty()) {
            domainMetadataTypesCache.setMetadataKeys(module, category, keys);
        } else {
            projectMetadataTypesCache.setMetadataKeys(module, category, keys);
        }
    }

    @Override
    public MetadataType getMetadataType(String module, String category, MetadataKey key)
    {
        // When both delegates hold a type for the same key, the domain's type wins.
        MetadataType metadataKeyStructure = domainMetadataTypesCache.getMetadataType(module, category, key);
        if (metadataKeyStructure == null) {
            metadataKeyStructure = projectMetadataTypesCache.getMetadataType(module, category, key);
        }
        return metadataKeyStructure;
    }

    @Override
    public MetadataKey getMetadataKeyByName(String module, String category, String name) {
        MetadataKey result = domainMetadataTypesCache.getMetadataKeyByName(module, category, name);
        if (result == null)
            result = projectMetadataTypesCache.getMetadataKeyByName(module, category, name);
        return result;
    }

    public Set<MetadataKey> getCustomMetadataKeys()
    {
        // Uses fixed module and category strings, so the result is the merged key set from both
        // delegates for that pair.
        return getMetadataKeys("#Custom Type#", "#Default Category#");
    }

    @Override
    public Set<MetadataKey> getMetadataKeys(String module, String category)
    {
        // The result is a new HashSet, so changes a caller makes to it do not reach either
        // delegate's set. Keys equal in both delegates collapse to one entry. Unlike
        // getMetadataKeys(module), there is no null fallback here: both delegates must return a
        // non-null set, because the HashSet constructor and addAll throw NullPointerException on
        // null.
        Set<MetadataKey> unionTypes = new HashSet<>(projectMetadataTypesCache.getMetadataKeys(module, category));
        unionTypes.addAll(domainMetadataTypesCache.getMetadataKeys(module, category));
        return unionTypes;
    }

    @Override
    public void addCustomMetadata(MetadataKey key, MetadataType structure)
    {
        // An existing domain custom type is updated in the domain. A key unknown to the domain is
        // added to the project, even if it is new to both.
        if (domainMetadataTypesCache.getCustomMetadataType(key) != null) {
            domainMetadataTypesCache.addCustomMetadata(key, structure);
        } else {
            projectMetadataTypesCache.addCustomMetadata(key, structure);
        }
    }

    @Override
    public MetadataType getCustomMetadataType(MetadataKey key)
    {
        MetadataType metadataKeyStructure = domainMetadataTypesCache.getCustomMetadataType(key);
        if (metadataKeyStructure == null) {
            metadataKeyStructure = projectMetadataTypesCache.getCustomMetadataType(key);
        }
        return metadataKeyStructure;
    }

    @Override
    public void removeCustomMetadata(MetadataKey key)
    {
        // The two checks are independent, so a key present in both delegates is removed from both.
        if (domainMetadataTypesCache.getCustomMetadataType(key) != null) {
            domainMetadataTypesCache.removeCustomMetadata(key);
        }
        if (projectMetadataTypesCache.getCustomMetadataType(key) != null) {
            projectMetadataTypesCache.removeCustomMetadata(key);
        }
    }

    @Override
    public void removeMetadataType(String module, String category, MetadataKey key)
    {
        // Removal is applied to both delegates unconditionally, whichever one holds the key.
        domainMetadataTypesCache.removeMetadataType(module, category, key);
        projectMetadataTypesCache.removeMetadataType(module, category, key);
    }

    @Override
    public void removeMetadataTypes(String module)
    {
        domainMetadataTypesCache.removeMetadataTypes(module);
        projectMetadataTypesCache.removeMetadataTypes(module);
    }

    /**
     * Does the same as persist: only the project delegate is written.
     */
    public void persistCustomTypes()
    {
        projectMetadataTypesCache.persist();
    }

    @Override
    public void persist()
    {
        projectMetadataTypesCache.persist();
    }

    @Override
    public void clearCustomTypes()
    {
        this.projectMetadataTypesCache.clearCustomTypes();
    }

    /**
     * Only the project delegate is cleared; domain types stay as they are, whatever
     * deleteCustomTypes says.
     */
    @Override
    public void clearTypes(boolean deleteCustomTypes)
    {
        this.projectMetadataTypesCache.clearTypes(deleteCustomTypes);
    }

    @Override
    public void enrich(MetadataEnricher enricher)
    {
        // Enrichers are registered, looked up and removed only on the project delegate.
        this.projectMetadataTypesCache.enrich(enricher);
    }

    @Override
    public void removeEnricher(ComponentId componentId)
    {
        this.projectMetadataTypesCache.removeEnricher(componentId);
    }

    @Override
    public Optional<MetadataEnricher> getEnricher(ComponentId componentId)
    {
        return this.projectMetadataTypesCache.getEnricher(componentId);
    }

    @Override
    public Map<String, Set<MetadataKey>> getMetadataKeys(String module) {
        // Unlike the module-and-category overload, nothing is merged here. Any non-null domain map
        // is returned as is, and project categories missing from it are not included.
        Map<String, Set<MetadataKey>> result = domainMetadataTypesCache.getMetadataKeys(module);
        if (result == null) {
            result = projectMetadataTypesCache.getMetadataKeys(module);
        }

        return result;
    }

    @Override
    public void addCustomMetadataFile(String file, MetadataKey metadata)
    {
        // This method and every one after it delegate only to the project manager.
        this.projectMetadataTypesCache.addCustomMetadataFile(file, metadata);
    }

    @Override
    public MetadataTypeFormat getAutogeneratedCustomMetadataFormat(String key)
    {
        return this.projectMetadataTypesCache.getAutogeneratedCustomMetadataFormat(key);
    }

    @Override
    public String findCustomMetadataLocationByMetadataFormat(String content, String variableName, String locationKey, MetadataTypeFormat metadataTypeFormat)
    {
        return projectMetadataTypesCache.findCustomMetadataLocationByMetadataFormat(content, variableName, locationKey, metadataTypeFormat);
    }

    @Override
    public String findCustomMetadataLocationByJsonExample(String jsonExample, String locationKey)
    {
        return projectMetadataTypesCache.findCustomMetadataLocationByJsonExample(jsonExample, locationKey);
    }

    @Override
    public String findCustomMetadataLocationByMetadataName(String existingMetadataName, String locationKey)
    {
        return projectMetadataTypesCache.findCustomMetadataLocationByMetadataName(existingMetadataName, locationKey);
    }

    @Override
    public String findCustomMetadataContentByMetadataName(String existingMetadataName)
    {
        return projectMetadataTypesCache.findCustomMetadataContentByMetadataName(existingMetadataName);
    }

    @Override
    public String getCustomMetadataAdditionalInformation(String metadataName, String attribute)
    {
        return projectMetadataTypesCache.getCustomMetadataAdditionalInformation(metadataName, attribute);
    }

    @Override
    public void deleteAutogeneratedMetadataByDocId(String docId, String flowName)
    {
        this.projectMetadataTypesCache.deleteAutogeneratedMetadataByDocId(docId, flowName);
    }

    @Override
    public boolean isCustomMetadataOfMetadataTypeOrigin(String existingCustomMetadataName, MetadataTypeOrigin metadataTypeOrigin)
    {
        return projectMetadataTypesCache.isCustomMetadataOfMetadataTypeOrigin(existingCustomMetadataName, metadataTypeOrigin);
    }

    @Override
    public void addAutogeneratedCustomMetadata(MetadataKey key, MetadataType structure)
    {
        this.projectMetadataTypesCache.addAutogeneratedCustomMetadata(key, structure);
    }
}
