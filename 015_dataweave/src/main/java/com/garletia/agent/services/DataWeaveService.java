/*
 * Runs a preview request against either a deployed application or a domain; both overloads return
 * a PreviewResponse.
 */
package com.garletia.agent.services;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;

/**
 * The contract of the agent service implemented by AgentDataWeaveService.
 */
public interface DataWeaveService {

  PreviewResponse execute(Application application, PreviewRequest parameters);

  PreviewResponse execute(Domain domain, PreviewRequest parameters);
}
