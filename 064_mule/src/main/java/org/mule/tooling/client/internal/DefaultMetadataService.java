/*
 * Answers metadata requests for keys, operations and sources by forwarding them to the
 * RuntimeToolingService of a deployed application. The application is fetched from a supplier at
 * the start of each call. Each remote call is wrapped in TimeoutMethodUtils.withTimeout with the
 * request's timeout. The exception handed to its handler is returned as a failed MetadataResult
 * rather than thrown: for keys it is marked onKeys, and for operation and source metadata it is
 * marked onComponent.
 */
package org.mule.tooling.client.internal;

import com.google.common.base.Preconditions;

import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataRequest;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMetadataService implements MetadataService, MetadataProvider {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Evaluated again on every request, so each call uses whatever application the supplier
     * returns at that moment.
     */
    private Supplier<DeployableApplication> deployableApplicationSupplier;

    public DefaultMetadataService(Supplier<DeployableApplication> deployableApplicationSupplier) {
        Preconditions.checkNotNull(deployableApplicationSupplier, "deployableApplicationSupplier cannot be null");
        this.deployableApplicationSupplier = deployableApplicationSupplier;
    }

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeys(final MetadataKeysRequest metadataKeysRequest) throws ServiceUnavailableException, ToolingException {
        DeployableApplication deployableApplication = deployableApplicationSupplier.get();
        if (logger.isDebugEnabled()) {
            logger.debug("Getting metadata keys for: {} on application: {}", metadataKeysRequest, deployableApplication);
        }
        // With a non-blank flow name the component is addressed as "flowName/componentPath", for
        // example "myFlow/processors/0". A blank or null flow name sends the component path alone.
        if (StringUtils.isNotBlank(metadataKeysRequest.getFlowName())) {
            final Supplier<MetadataResult<MetadataKeysContainer>> metadataResultSupplier = () -> deployableApplication.getRuntimeToolingService()
                .getMetadataKeysApplication(deployableApplication.getApplicationId(), metadataKeysRequest.getFlowName() + "/" + metadataKeysRequest.getComponentPath(), metadataKeysRequest.getRequestTimeout());
            // The handler casts the exception it receives to Exception and turns it into a single
            // keys-scoped MetadataFailure, so the caller gets a failed result instead of an
            // exception.
            return TimeoutMethodUtils.<MetadataResult<MetadataKeysContainer>>withTimeout(metadataKeysRequest.getRequestTimeout(), metadataResultSupplier, ex -> MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure((Exception) ex).onKeys()}));
        }
        final Supplier<MetadataResult<MetadataKeysContainer>> metadataResultSupplier = () -> deployableApplication.getRuntimeToolingService()
            .getMetadataKeysApplication(deployableApplication.getApplicationId(), metadataKeysRequest.getComponentPath(), metadataKeysRequest.getRequestTimeout());
        return TimeoutMethodUtils.<MetadataResult<MetadataKeysContainer>>withTimeout(metadataKeysRequest.getRequestTimeout(), metadataResultSupplier, ex -> MetadataResult.failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure((Exception) ex).onKeys()}));
    }

    @Override
    public MetadataResult<ComponentMetadataDescriptor<OperationModel>> getOperationMetadata(MetadataRequest metadataRequest) {
        DeployableApplication deployableApplication = deployableApplicationSupplier.get();

        // Operation metadata always joins the flow name and component path with "/", without the
        // blank-flow check that getMetadataKeys performs.
        return getMetadata(metadataRequest, deployableApplication,
                           () -> deployableApplication.getRuntimeToolingService()
                                   .getOperationMetadata(deployableApplication.getApplicationId(), metadataRequest.getFlowName() + "/" + metadataRequest.getComponentPath(), metadataRequest.getRequestTimeout()));
    }

    @Override
    public MetadataResult<ComponentMetadataDescriptor<SourceModel>> getSourceMetadata(MetadataRequest metadataRequest) {
        DeployableApplication deployableApplication = deployableApplicationSupplier.get();

        // Source metadata uses the same "flowName/componentPath" location as operations and goes
        // through the same shared timeout handling.
        return getMetadata(metadataRequest, deployableApplication,
                           () -> deployableApplication.getRuntimeToolingService()
                                   .getSourceMetadata(deployableApplication.getApplicationId(), metadataRequest.getFlowName() + "/" + metadataRequest.getComponentPath(), metadataRequest.getRequestTimeout()));
    }

    /**
     * Shared by the operation and source lookups. It logs the request at debug level and runs the
     * supplier under the request's timeout, returning a component-scoped failure result for the
     * exception passed to the handler.
     */
    private <T extends ComponentModel<T>> MetadataResult<ComponentMetadataDescriptor<T>> getMetadata(MetadataRequest metadataRequest, DeployableApplication deployableApplication,
                                                                                                     Supplier<MetadataResult<ComponentMetadataDescriptor<T>>> metadataResultSupplier) throws ServiceUnavailableException, ToolingException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting metadata for: {} on application: {}", metadataRequest, deployableApplication);
        }
        return TimeoutMethodUtils.withTimeout(metadataRequest.getRequestTimeout(), metadataResultSupplier,
                                              ex -> MetadataResult.<ComponentMetadataDescriptor<T>>failure(new MetadataFailure[] {MetadataFailure.Builder.newFailure((Exception) ex).onComponent()}));
    }
}
