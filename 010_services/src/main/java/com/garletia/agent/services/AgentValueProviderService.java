/*
 * Returns the values that a named value provider resolves at a component location, looked up in
 * either an application or a domain. The two overloads differ only in which artifact they search.
 */
package com.garletia.agent.services;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;

/**
 * The contract of the agent service implemented by MuleAgentValueProviderService.
 */
public interface AgentValueProviderService {

  ValueResult getValues(Application application, Location location, String providerName);

  ValueResult getValues(Domain domain, Location location, String providerName);
}
