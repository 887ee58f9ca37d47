package com.garletia.agent.services;

import com.garletia.agent.domain.deployment.Application;

/**
 * Tells about the applications deployed in the runtime.
 */
public interface ApplicationService {

  Application getApplication(String applicationName);

  String getAssetId(String applicationName);
}
