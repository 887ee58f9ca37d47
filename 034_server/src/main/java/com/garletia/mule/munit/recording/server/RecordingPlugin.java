/*
 * Hooks the recording server into the Mule runtime's plugin and deployment lifecycle, but only
 * when the ENABLE system property is true. Plugin initialise creates and starts the singleton
 * RecordingServer, and dispose stops and releases it, while start and stop only log. The class
 * also acts as its own deployment listener. In that role it registers RecordingInterceptorFactory
 * as a custom service, but only for the artifact whose name equals the APP system property.
 */
package com.garletia.mule.munit.recording.server;

import com.garletia.mule.munit.recording.commons.RecordingSystemProperties;
import com.garletia.mule.runtime.module.plugin.api.MulePlugin;
import com.garletia.mule.runtime.module.plugin.api.deployment.DeploymentListenerProvider;

import java.io.File;

import org.mule.runtime.api.config.custom.CustomizationService;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingPlugin implements MulePlugin, DeploymentListener, DeploymentListenerProvider {

    private static final transient Logger LOGGER = LoggerFactory.getLogger(RecordingPlugin.class);

    @Override
    public void onArtifactCreated(String artifactName, CustomizationService customizationService) {
        if (!this.isDisabledOnEnvironment()) {
            // When recording is enabled and the APP property is unset, no artifact is recorded.
            String application = System.getProperty(RecordingSystemProperties.APP.toString());
            if (artifactName.equals(application)) {
                customizationService.registerCustomServiceClass("recording.interceptor", RecordingInterceptorFactory.class);
                LOGGER.info("Registered");
            }
        }
    }

    @Override
    public void setWorkingDirectory(File ignored) {
    }

    public boolean isDisabledOnEnvironment() {
        // Boolean.getBoolean yields true only when the property exists and equals "true", ignoring
        // case. Any other value, or an unset property, leaves recording disabled. The property is
        // read again on every call, so a change between initialise and dispose changes what
        // dispose does.
        return !Boolean.getBoolean(RecordingSystemProperties.ENABLE.toString());
    }

    @Override
    public DeploymentListener getDeploymentListener() {
        return this;
    }

    @Override
    public void initialise() throws InitialisationException {
        if (!this.isDisabledOnEnvironment()) {
            try {
                RecordingServer.getInstance().initialise();
                RecordingServer.getInstance().start();
                LOGGER.info("Initialised");
            } catch (Exception cause) {
                // Any failure to create or start the server is wrapped, so the runtime sees it as
                // a plugin initialisation error.
                throw new InitialisationException(cause, this);
            }
        }
    }

    @Override
    public void start() {
        if (!this.isDisabledOnEnvironment()) {
            LOGGER.info("Started");
        }
    }

    @Override
    public void stop() {
        if (!this.isDisabledOnEnvironment()) {
            LOGGER.info("Stopped");
        }
    }

    @Override
    public void dispose() {
        if (!this.isDisabledOnEnvironment()) {
            // The stop call must come first, because the server's dispose does nothing while the
            // server is still running.
            RecordingServer.getInstance().stop();
            RecordingServer.getInstance().dispose();
            LOGGER.info("Disposed");
        }
    }
}
