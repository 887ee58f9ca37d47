// Stand-in for outside code: starts and stops the container's services.
package org.mule.runtime.module.service.api.manager;

import java.util.List;

import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.service.Service;

public interface ServiceManager extends Startable, Stoppable {

  List<Service> getServices();
}
