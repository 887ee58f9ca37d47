// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.api.config.custom;

public interface CustomizationService {

  void registerCustomServiceImpl(String serviceId, Object serviceImpl);

  void registerCustomServiceClass(String serviceId, Class<?> serviceClass);
}
