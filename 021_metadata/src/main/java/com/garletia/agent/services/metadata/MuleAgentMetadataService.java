/*
 * Answers metadata queries for a deployed application or domain. Each query looks up the artifact
 * by id through the injected tooling service, takes that artifact's MetadataService, and passes it
 * to a query lambda through withMetadataService, which returns the runtime's MetadataResult as it
 * is. Cache disposal uses the same lookup but calls disposeCache directly. The only state is the
 * injected tooling service, and starting or stopping the service does no work.
 */
package com.garletia.agent.services.metadata;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.AgentMetadataService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.ToolingService;

import java.util.List;
import java.util.function.Function;

import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.MetadataService;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.descriptor.TypeMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.deployment.model.api.DeployableArtifact;

/**
 * The name qualifier lets injection points ask for this implementation by name, and Singleton
 * keeps one shared instance.
 */
@Named("mule.agent.metadata.service")
@Singleton
public class MuleAgentMetadataService extends ConfigurableAgentService implements AgentMetadataService {
    /**
     * Field-injected by Guice after construction, so it is still null inside the constructor;
     * every public query relies on it to resolve ids to deployed artifacts.
     */
    @Inject
    private ToolingService toolingService;

    public MuleAgentMetadataService() {
        //NOP
    }

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeysApplication(String applicationId, Location location) {
        // The artifact and its MetadataService are resolved before the lambda runs, so a failed
        // lookup surfaces before any metadata call; if the lookup yields null, getMetadataService
        // fails with a NullPointerException.
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getMetadataKeys(location));
    }

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeysDomain(String domainId, Location location) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedDomain(domainId)),
                metadataService -> metadataService.getMetadataKeys(location));
    }

    @Override
    public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String applicationId, Location location) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getOperationMetadata(location));
    }

    /**
     * The key overload asks for metadata resolved for that specific key instead of for the
     * component's default.
     */
    @Override
    public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(String applicationId, Location location, MetadataKey key) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getOperationMetadata(location, key));
    }

    @Override
    public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String applicationId, Location location) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getSourceMetadata(location));
    }

    @Override
    public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(String applicationId, Location location, MetadataKey key) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getSourceMetadata(location, key));
    }

    /**
     * Entity keys and entity metadata form a pair: keys from this call can be passed as the key to
     * getEntityMetadata.
     */
    @Override
    public MetadataResult<MetadataKeysContainer> getEntityKeys(String applicationId, Location location) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getEntityKeys(location));
    }

    @Override
    public MetadataResult<TypeMetadataDescriptor> getEntityMetadata(String applicationId, Location location, MetadataKey key) {
        return withMetadataService(
                getMetadataService(toolingService.getDeployedApplication(applicationId)),
                metadataService -> metadataService.getEntityMetadata(location, key));
    }

    /**
     * disposeCache returns nothing, so it cannot go through withMetadataService, which only
     * carries MetadataResult-producing calls.
     */
    @Override
    public void disposeCacheApplication(String applicationId, String configName) {
        getMetadataService(toolingService.getDeployedApplication(applicationId)).disposeCache(configName);
    }

    @Override
    public void disposeCacheDomain(String domainId, String configName) {
        getMetadataService(toolingService.getDeployedDomain(domainId)).disposeCache(configName);
    }

    /**
     * No resources are opened by this service, so there is nothing to set up or release on start
     * and stop.
     */
    @Override
    protected void doStart() throws MuleException{
        // Nothing to do
    }

    @Override
    protected void doStop() throws MuleException{
        // Nothing to do
    }

    /**
     * T is inferred from the lambda's result, which lets each public method return its exact
     * MetadataResult type with no cast.
     */
    @SuppressWarnings("unchecked")
    private <T extends Object> MetadataResult<T> withMetadataService(MetadataService metadataService,
                                                                     Function<MetadataService, MetadataResult<T>> closure) {
        return closure.apply(metadataService);
    }

    /**
     * Single place where an artifact is turned into its metadata service, shared by queries and
     * cache disposal.
     */
    private MetadataService getMetadataService(DeployableArtifact artifact) {
        return artifact.getMetadataService();
    }

    /**
     * Registers no internal message handlers; the immutable empty list cannot be changed by
     * callers.
     */
    @Override
    public List<InternalMessageHandler> getInternalHandlers() {
        return ImmutableList.of();
    }
}
