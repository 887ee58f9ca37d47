/*
 * Checks that a preview request targets a non-null application or domain, then runs the injected
 * DataWeaveExecutor against that artifact's expression manager, which is looked up by name in the
 * artifact's registry. Both public execute overloads lead to doExecute, which wraps the executor
 * call in executeWithApplicationClassLoader so the evaluation runs with the artifact's class
 * loader as the thread context class loader. The service exposes no internal handlers, and its
 * start and stop hooks do nothing.
 */
package com.garletia.agent.services.dataweave;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.DataWeaveService;

import java.util.List;
import java.util.function.Supplier;

import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.el.ExpressionManager;
import org.mule.runtime.deployment.model.api.DeployableArtifact;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data Weave Service used to preview dataWeave results
 */
@Named("mule.agent.dataweave.service")
@Singleton
public class AgentDataWeaveService extends ConfigurableAgentService implements DataWeaveService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDataWeaveService.class);

    @Inject
    protected DataWeaveExecutor dataWeaveExecutor;

    @Override
    public PreviewResponse execute(Application application, PreviewRequest parameters) {
        // Rejects a null application here; otherwise doExecute would fail later with a
        // NullPointerException when it asks the artifact for its class loader.
        if (application == null) {
            LOGGER.error("DataWeave :: Application cannot be null");
            throw new IllegalArgumentException("Application cannot be null");
        }

        return doExecute(application, parameters);
    }

    @Override
    public PreviewResponse execute(Domain domain, PreviewRequest parameters) {
        if (domain == null) {
            LOGGER.error("DataWeave :: Domain cannot be null");
            throw new IllegalArgumentException("Domain cannot be null");
        }

        return doExecute(domain, parameters);
    }

    private PreviewResponse doExecute(DeployableArtifact artifact, PreviewRequest parameters) {
        // The registry lookup runs inside the supplier, so it happens after the context class
        // loader has been switched. The get() call assumes an object is registered under that
        // exact name.
        return executeWithApplicationClassLoader(artifact, () ->
                dataWeaveExecutor.execute(parameters,
                                          (ExpressionManager) artifact
                                                  .getRegistry()
                                                  .lookupByName("_muleExpressionManager").get())
        );
    }

    /**
     * Code that resolves classes through the thread context loader then sees the artifact's
     * classes. The finally block restores the previous loader even if the supplier throws, so the
     * calling thread is never left holding the artifact's loader.
     */
    private <T> T executeWithApplicationClassLoader(DeployableArtifact artifact, Supplier<T> supplier) {
        // Captured before the switch so the finally block can put it back.
        ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();

        // get artifact classloader
        ClassLoader artifactClassLoader = artifact.getArtifactClassLoader().getClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(artifactClassLoader);
            return supplier.get();
        } finally {
            // restore contextClassLoader
            Thread.currentThread().setContextClassLoader(currentClassLoader);
        }
    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers() {
        // An empty immutable list, so callers can neither get handlers from it nor add any.
        return ImmutableList.of();
    }

    /**
     * Left empty because the service holds no state beyond the injected executor.
     */
    @Override
    protected void doStart() throws MuleException {

    }

    @Override
    protected void doStop() throws MuleException {

    }
}
