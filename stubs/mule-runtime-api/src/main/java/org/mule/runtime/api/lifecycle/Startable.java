// Stand-in for outside code: the runtime's API (only the members the parts call).
package org.mule.runtime.api.lifecycle;

import org.mule.runtime.api.exception.MuleException;

public interface Startable {

  void start() throws MuleException;
}
