package com.garletia.mule.framework.api;

import org.mule.runtime.api.service.Service;

/**
 * Lets a framework's user add services to those of the container.
 */
public interface ServiceConfigurer {

  ServiceConfigurer addService(Service service);
}
