/*
 * Declares metadata lookups on deployed tooling artifacts, each taking an artifact id and a
 * component Location and answering a MetadataResult, plus cache disposal by configuration name.
 * Only key lookup and cache disposal have domain variants. Operation, source and entity lookups
 * take an application id, and each has an overload that also takes a MetadataKey.
 */
package com.garletia.agent.services;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.TypeMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;

/**
 * The contract of the agent service implemented by MuleAgentMetadataService.
 */
public interface AgentMetadataService {

  MetadataResult<MetadataKeysContainer> getMetadataKeysApplication(String applicationId, Location location);

  MetadataResult<MetadataKeysContainer> getMetadataKeysDomain(String domainId, Location location);

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String applicationId, Location location);

  MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String applicationId, Location location, MetadataKey key);

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String applicationId, Location location);

  MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String applicationId, Location location, MetadataKey key);

  MetadataResult<MetadataKeysContainer> getEntityKeys(String applicationId, Location location);

  MetadataResult<TypeMetadataDescriptor> getEntityMetadata(String applicationId, Location location, MetadataKey key);

  /**
   * configName is a configuration's name rather than a Location. ToolingHandler passes the path
   * segment after "cache".
   */
  void disposeCacheApplication(String applicationId, String configName);

  void disposeCacheDomain(String domainId, String configName);
}
