/*
 * Declares a separate configuration for the webhook source, pairing WebhookSource with its own
 * connection provider and holding one optional base path for the listener.
 */
package com.garletia.connectors.sdc.internal.config;

import com.garletia.connectors.sdc.internal.connection.provider.custom.WebhookSourceConnectionProvider;
import com.garletia.connectors.sdc.internal.source.custom.WebhookSource;

import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;

@DisplayName("Data Action Webhook config")
@Configuration(name = "sdc-webhook-config")
@Sources({ WebhookSource.class })
@ConnectionProviders({ WebhookSourceConnectionProvider.class })
public class WebhookSourceConfig implements Initialisable {

	// Base path for the listener
	@Parameter
	@Optional
	@Expression(ExpressionSupport.NOT_SUPPORTED)
	private String basePath;

	// Returns null when the optional basePath parameter is not set, since no default value is
	// given.
	public String getBasePath() {
		return basePath;
	}

	// Runs as part of the runtime lifecycle start-up but performs no checks, so an unset or
	// malformed base path is not rejected here.
	@Override
	public void initialise() throws InitialisationException {
	}
}
