// Stand-in for outside code: the services the runtime container has loaded.
package org.mule.runtime.api.service;

import java.util.List;

public interface ServiceRepository {

  List<Service> getServices();
}
