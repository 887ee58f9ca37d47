// Stand-in for outside code: fills an object's injection points.
package org.mule.runtime.core.api;

import org.mule.runtime.api.exception.MuleException;

public interface Injector {

  <T> T inject(T object) throws MuleException;
}
