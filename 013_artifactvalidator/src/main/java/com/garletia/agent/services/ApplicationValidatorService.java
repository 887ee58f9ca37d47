package com.garletia.agent.services;

import com.garletia.agent.exception.ApplicationValidationException;
import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * The contract of the agent service implemented by AgentApplicationValidatorService.
 */
public interface ApplicationValidatorService {

  void validate(String applicationName, URI artifactUri, Map<String, String> props) throws ApplicationValidationException, IOException;
}
