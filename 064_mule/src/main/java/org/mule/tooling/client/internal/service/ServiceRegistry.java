/*
 * Keeps the runtime services it was built with, in iteration order, and answers each typed getter
 * by scanning that list for the first service that is an instance of the requested contract.
 * dispose stops every service that is Stoppable and then empties the list, so a getter called
 * after disposal returns null.
 */
package org.mule.tooling.client.internal.service;

import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.service.Service;
import org.mule.runtime.apikit.metadata.api.MetadataService;
import org.mule.tooling.client.api.Disposable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The runtime services the tooling client found (the expression language's, the API kit's metadata), each looked up by
 * the contract it implements; a contract no service implements gives null. Disposing stops them.
 */
public class ServiceRegistry implements Disposable {

  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRegistry.class);

  private final List<Service> services = new ArrayList<>();

  public ServiceRegistry(Iterable<? extends Service> services) {
    // Each element is added by reference; if two services implement the same contract, lookup
    // returns the one that came first.
    services.forEach(this.services::add);
  }

  public ExpressionLanguageMetadataService getExpressionLanguageMetadataService() {
    return lookup(ExpressionLanguageMetadataService.class);
  }

  public MetadataService getApikitMetadataService() {
    return lookup(MetadataService.class);
  }

  public ExpressionLanguageCapabilitiesService getExpressionLanguageCapabilitiesService() {
    return lookup(ExpressionLanguageCapabilitiesService.class);
  }

  private <T> T lookup(Class<T> contract) {
    return services.stream().filter(contract::isInstance).map(contract::cast).findFirst().orElse(null);
  }

  @Override
  public void dispose() {
    for (Service service : services) {
      if (service instanceof Stoppable) {
        // A failing stop is logged and the loop goes on, so the remaining services are still
        // stopped.
        try {
          ((Stoppable) service).stop();
        } catch (Exception e) {
          LOGGER.warn("Error while stopping service " + service.getName(), e);
        }
      }
    }
    services.clear();
  }
}
