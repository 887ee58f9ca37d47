/*
 * Finds the expression language factory among the repository's services and creates an expression
 * language from it. setServiceRepository must come before getExpressionLanguage, which otherwise
 * fails on the null repository.
 */
package org.mule.tooling.internal.service.expression;

import org.mule.runtime.api.el.DefaultExpressionLanguageFactoryService;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.service.ServiceRepository;
import org.mule.tooling.api.service.expression.RuntimeAgentService;
import org.mule.tooling.internal.service.AbstractConfigurableService;

/**
 * Gives the runtime's expression language, created by the expression language service the runtime has loaded.
 */
public class DefaultRuntimeAgentService extends AbstractConfigurableService implements RuntimeAgentService {

  private ServiceRepository serviceRepository;

  @Override
  public void setServiceRepository(ServiceRepository serviceRepository) {
    this.serviceRepository = serviceRepository;
  }

  @Override
  public ExpressionLanguage getExpressionLanguage() {
    // The stream is lazy, so create() runs only on the first matching service, once per call: each
    // call returns a newly created expression language. No matching service gives an
    // IllegalStateException.
    return serviceRepository.getServices().stream()
        .filter(service -> service instanceof DefaultExpressionLanguageFactoryService)
        .map(service -> ((DefaultExpressionLanguageFactoryService) service).create())
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("DefaultExpressionLanguageFactoryService not found."));
  }
}
