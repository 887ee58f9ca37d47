package com.garletia.agent.services.injector;

import org.mule.runtime.api.service.ServiceRepository;

/**
 * An agent service that is handed the runtime's service repository.
 */
public interface ServiceRepositoryAware {

  void setServiceRepository(ServiceRepository serviceRepository);
}
