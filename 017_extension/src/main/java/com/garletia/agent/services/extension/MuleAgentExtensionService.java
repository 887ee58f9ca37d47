/*
 * Answers queries about the extension models of a deployed Mule application, and turns those
 * models into JSON. Each query goes through withExtensionManager: it finds the application by name
 * in the injected DeploymentService, takes the ExtensionManager from that application's registry,
 * and then applies the query function to it. setDeploymentService must be called before any query,
 * because findApplication reads that field. The start and stop hooks do nothing, and the service
 * has no internal message handlers.
 */
package com.garletia.agent.services.extension;

import static java.lang.String.format;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.ExtensionService;

import java.util.List;
import java.util.Optional;

import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.core.api.extension.ExtensionManager;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.extension.api.persistence.ExtensionModelJsonSerializer;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

@Singleton
@Named("mule.agent.extensions.service")
public class MuleAgentExtensionService extends ConfigurableAgentService implements ExtensionService, DeploymentServiceAware
{

    private DeploymentService deploymentService;
    /**
     * Both toJson overloads use this one serializer instance.
     */
    private ExtensionModelJsonSerializer jsonSerializer = new ExtensionModelJsonSerializer(true);

    @Override
    public List<ExtensionModel> getExtensionModels(String appName)
    {
        // copyOf takes a snapshot, so callers get a list that cannot be changed and that does not
        // follow later changes in the registry.
        return withExtensionManager(appName, manager -> ImmutableList.copyOf(manager.getExtensions()));
    }

    @Override
    public Optional<ExtensionModel> getExtensionModel(String appName, String extensionName)
    {
        // An unknown extension name gives an empty Optional, but an unknown application name
        // throws NoSuchApplicationException.
        return withExtensionManager(appName, manager -> manager.getExtension(extensionName));
    }

    @Override
    public String toJson(ExtensionModel extensionModel)
    {
        return jsonSerializer.serialize(extensionModel);
    }

    @Override
    public String toJson(List<ExtensionModel> extensionModels)
    {
        return jsonSerializer.serializeList(extensionModels);
    }

    private ExtensionManager getExtensionManager(String appName, Application application)
    {
        try
        {
            // Any exception from the registry lookup or from unwrapping its result with get() is
            // rethrown below as a RuntimeException.
            return application.getRegistry().lookupByType(ExtensionManager.class).get();
        }
        catch (Exception e)
        {
            // Adds the application name to the message and keeps the original exception as the
            // cause.
            throw new RuntimeException(format("Could not obtain extension manager for application '%s'", appName), e);
        }
    }

    private <T> T withExtensionManager(String appName, Function<ExtensionManager, T> closure)
    {
        Application application = findApplication(appName);
        // The application is resolved first, so an unknown name fails with
        // NoSuchApplicationException before any registry access.
        return closure.apply(getExtensionManager(appName, application));
    }

    @Override
    public void setDeploymentService(DeploymentService deploymentService)
    {
        this.deploymentService = deploymentService;
    }

    /**
     * This service holds no resources of its own, so both lifecycle hooks are empty.
     */
    @Override
    protected void doStart() throws MuleException
    {

    }

    @Override
    protected void doStop() throws MuleException
    {

    }

    @Override
    public List<InternalMessageHandler> getInternalHandlers()
    {
        return ImmutableList.of();
    }

    private Application findApplication(String appName) throws NoSuchApplicationException
    {
        Application application = this.deploymentService.findApplication(appName);
        // A null result from the deployment service is turned into a NoSuchApplicationException
        // that names the application.
        if (application == null)
        {
            throw new NoSuchApplicationException(format("Application '%s' could not be found", appName));
        }
        else
        {
            return application;
        }
    }
}
