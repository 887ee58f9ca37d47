/*
 * Answers value-provider requests for deployed applications and domains by passing the component
 * location and provider name to the artifact's own value provider service. Both public overloads
 * share one private helper, because Application and Domain are both DeployableArtifact. Start and
 * stop do nothing, and no internal message handlers are registered.
 */
package com.garletia.agent.services.value;

import com.google.inject.Inject;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.AgentValueProviderService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.ToolingService;

import java.util.Collections;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.deployment.model.api.DeployableArtifact;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;

@Named("mule.agent.value.service")
@Singleton
public class MuleAgentValueProviderService extends ConfigurableAgentService implements AgentValueProviderService {

  @Inject
  private ToolingService toolingService;

  @Override
  public ValueResult getValues(Application application, Location location, String providerName) {
    return doGetValues(application, location, providerName);
  }

  @Override
  public ValueResult getValues(Domain domain, Location location, String providerName) {
    return doGetValues(domain, location, providerName);
  }

  /**
   * The artifact must be non-null. The runtime's service does the lookup, so both the results and
   * any failures come from it, not from this class.
   */
  private ValueResult doGetValues(DeployableArtifact artifact, Location location, String providerName) {
    return artifact.getValueProviderService().getValues(location, providerName);
  }

  /**
   * Left empty because the lookup needs no setup: each call goes straight through the artifact.
   */
  @Override
  protected void doStart() throws MuleException {

  }

  @Override
  protected void doStop() throws MuleException {

  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return Collections.emptyList();
  }
}
